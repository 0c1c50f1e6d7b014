/*
 * Banner network that fills the container with an empty, transparent TextView and reports an
 * impression without showing any content. showAd replaces whatever the container held and returns
 * the new view. The impression is posted through a Handler, so the listener hears about it only
 * after showAd has returned.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BlankNetworkInterface implements AdNetworkInterface {

	private Listener listener;

	@Override
	public String getId() {
		return "blank";
	}

	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	Listener getListener() {
		return listener;
	}

	@Override
	public View showAd(final AdViewContext context, String networkTag) {
		final Activity activity = context.getActivity();
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		final ViewGroup container = context.getContainer();
		// Existing children are removed first, so the blank view becomes the container's only
		// child.
		container.removeAllViews();
		container.addView(view, params);
		// new Handler() binds to the calling thread's Looper, so showAd must run on a thread that
		// has one. The listener must be set before the posted callback runs, because getListener
		// is used without a check.
		new Handler().post(new Runnable() {
			public void run() {
				getListener().adImpression(BlankNetworkInterface.this, context);
			}
		});
		return view;
	}

	@Override
	public void unshowAd(AdViewContext context) {
	}

}
