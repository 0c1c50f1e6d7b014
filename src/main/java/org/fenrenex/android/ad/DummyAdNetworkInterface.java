/*
 * Banner network that fills the container with a fixed "Test Banner" label in bold white text on a
 * solid background. Like BlankNetworkInterface, it clears the container, adds its view with
 * MATCH_PARENT size and returns that view. It reports adImpression through a Handler post, so the
 * listener is called after showAd returns.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DummyAdNetworkInterface implements AdNetworkInterface {

	private Listener listener;

	@Override
	public String getId() {
		return "dummy";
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
		view.setText("Test Banner");
		view.setGravity(Gravity.CENTER);
		view.setTextSize(42);
		view.setBackgroundColor(0xff000099);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ViewGroup container = context.getContainer();
		// Clearing the container first means this label replaces any ad shown before it, instead
		// of stacking with it.
		container.removeAllViews();
		container.addView(view, params);
		// The Handler belongs to the calling thread's Looper, so this needs a Looper thread.
		// Posting delays the impression callback until the caller has the returned view.
		new Handler().post(new Runnable() {
			public void run() {
				getListener().adImpression(DummyAdNetworkInterface.this,
						context);
			}
		});
		return view;
	}

	@Override
	public void unshowAd(AdViewContext context) {
	}

}
