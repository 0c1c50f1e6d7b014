/*
 * Offers the first choice between online and offline play, with the title formatted from the
 * g4a_game string. Each button dismisses the dialog before acting: online opens SelectLoginDialog,
 * and offline sends GO_OFFLINE to the state machine.
 */
package org.fenrenex.android.login;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayFSM;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.view.FenreNexDialog;

public class OnlineOrOfflineDialog extends FenreNexDialog
		implements View.OnClickListener {

	private final GamePlayFSM fsm;

	private final ImageButton offlineButton;

	private final ImageButton onlineButton;

	private final TextView titleLabel;

	public OnlineOrOfflineDialog(FenreNexActivity activity, GamePlayFSM fsm) {
		super(activity, android.R.style.Theme_Panel);

		this.fsm = fsm;

		// Create view
		setContentView(R.layout.g4a_online_or_offline_dialog);

		titleLabel = (TextView) findViewById(R.id.g4a_onlineOrOfflineTitle);

		Resources resources = activity.getResources();
		ResourceLoader resourceLoader = new ResourceLoader(activity);

		String gameName = resourceLoader.getString("g4a_game");
		titleLabel
				.setText(resources.getString(R.string.g4a_onlineOrOfflineTitle,
						gameName));
		offlineButton = (ImageButton) findViewById(R.id.g4a_offline);
		onlineButton = (ImageButton) findViewById(R.id.g4a_online);
		offlineButton.setOnClickListener(this);
		onlineButton.setOnClickListener(this);

		// With cancel disabled the back key cannot close this dialog, so one of the two buttons is
		// the only way out.
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		if (v == onlineButton) {
			dismiss();
			SelectLoginDialog selectLoginDialog = new SelectLoginDialog(
					getActivity(), fsm);
			// Backing out of the login choice reopens this dialog, so the flow is never left with
			// no dialog on screen.
			selectLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					OnlineOrOfflineDialog.this.show();
				}
			});
			selectLoginDialog.show();

		} else if (v == offlineButton) {
			dismiss();
			fsm.event(PlayState.SELECT_LOGIN, PlayEvent.GO_OFFLINE);
		}
	}

}
