/*
 * Lets the player choose between creating a new account and logging in to an existing one, titled
 * with the game name. The choice is forwarded to the state machine as CREATE_ACCOUNT or
 * LOGIN_EXISTING, tagged with SELECT_LOGIN.
 */
package org.fenrenex.android.login;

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

public class SelectLoginDialog extends FenreNexDialog implements
		View.OnClickListener {

	private final GamePlayFSM fsm;

	private final ImageButton existingButton;

	private final ImageButton newButton;

	private final TextView titleLabel;

	public SelectLoginDialog(FenreNexActivity activity, GamePlayFSM fsm) {
		super(activity, android.R.style.Theme_Panel);

		this.fsm = fsm;

		// Create view
		setContentView(R.layout.g4a_select_login_dialog);

		titleLabel = (TextView) findViewById(R.id.g4a_selectLoginTitle);

		Resources resources = activity.getResources();
		ResourceLoader resourceLoader = new ResourceLoader(activity);

		String gameName = resourceLoader.getString("g4a_game");
		titleLabel.setText(resources.getString(
				R.string.g4a_selectLoginDialogTitle, gameName));
		newButton = (ImageButton) findViewById(R.id.g4a_selectLoginNew);
		existingButton = (ImageButton) findViewById(R.id.g4a_selectLoginExisting);

		newButton.setOnClickListener(this);
		// No setCancelable call is made here, so cancel behaviour comes from FenreNexDialog;
		// OnlineOrOfflineDialog uses a cancel to reopen itself.
		existingButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button dismisses the dialog before firing its event; clicks from any other view are
		// ignored.
		if (v == newButton) {
			dismiss();
			fsm.event(PlayState.SELECT_LOGIN, PlayEvent.CREATE_ACCOUNT);
			return;
		}

		if (v == existingButton) {
			dismiss();
			fsm.event(PlayState.SELECT_LOGIN, PlayEvent.LOGIN_EXISTING);
			return;
		}

	}

}
