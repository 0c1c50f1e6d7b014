/*
 * Shows the social login layout as a dialog that cannot be cancelled.
 */
package org.fenrenex.android.login;

import android.view.View;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayFSM;
import org.fenrenex.android.view.FenreNexDialog;

public class SocialLoginDialog extends FenreNexDialog implements
		View.OnClickListener {

	public SocialLoginDialog(final FenreNexActivity activity,
			GamePlayFSM fsm) {
		super(activity, android.R.style.Theme_Panel);

		// Create view
		setContentView(R.layout.g4a_social_login_dialog);

		setCancelable(false);

		GameApplication application = activity.getGameApplication();
		// Offline play is enabled as soon as the dialog is built, before it is shown.
		application.allowOfflinePlay();
	}

	@Override
	public void onClick(View v) {
	}

}
