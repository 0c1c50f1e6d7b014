/*
 * Shows the game options editor in a dialog and reports the chosen options to a Listener when the
 * accept button is pressed. The constructor clones the application's options, loads them into the
 * OptionManager's editor state and builds an AndroidOptionsEditor over that manager. Accepting
 * reads the editor state back into the clone, logs it and passes it to the listener.
 */
package org.fenrenex.android.option;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionManager;
import org.fenrenex.game.option.UnsupportedOptionCombination;

public class GameSettingsDialog extends FenreNexDialog implements
		View.OnClickListener {

	public interface Listener {

		public void gameOptionsChanged(GameOptions gameOptions);

	}

	private final OptionManager optionManager;

	private GameOptions options;

	private final Listener listener;

	private final Button acceptButton;

	public GameSettingsDialog(FenreNexActivity activity, Listener listener) {

		super(activity, android.R.style.Theme_Panel);

		this.listener = listener;

		// Create view
		setContentView(R.layout.g4a_game_settings_dialog);

		GameApplication application = (GameApplication) activity
				.getApplication();

		optionManager = application.getOptionManager();
		GameOptions gameOptions = application.getOptions();
		// The editor works on this clone rather than on the object held by the application.
		options = (GameOptions) gameOptions.clone();

		try {
			optionManager.setEditorState(options);
		} catch (UnsupportedOptionCombination e) {
			Log.e("G4A", "Unsupported option combination: " + e.getMessage());
			options = (GameOptions) optionManager.createDefaultOptions();
		}

		View optionsEditor = createOptionsEditor(activity);
		ViewGroup optionsContainer = (ViewGroup) findViewById(R.id.g4a_gameOptionsPanel);
		optionsContainer.addView(optionsEditor);

		acceptButton = (Button) findViewById(R.id.g4a_acceptButton);

		acceptButton.setOnClickListener(this);

		Typeface defaultTypeface = application.getDefaultTypeface();
		if (defaultTypeface != null) {
			propagateTypeface(defaultTypeface);
		}
	}

	private View createOptionsEditor(FenreNexActivity activity) {
		GameApplication application = (GameApplication) activity
				.getApplication();
		AndroidOptionsEditor.Translator optionTranslator = application
				.createOptionTranslator();
		// An empty hint map means every list option is shown as a spinner.
		HashMap<String, Object> hints = new HashMap<String, Object>();
		AndroidOptionsEditor optionEditor = new AndroidOptionsEditor(activity,
				optionManager, hints, optionTranslator,
				application.getDefaultTypeface());
		View optionEditorView = optionEditor.getView();
		optionEditorView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return optionEditorView;
	}

	@Override
	public void onClick(View v) {
		if (v == acceptButton) {
			// The click only takes effect when isTopDialog is true; otherwise it does nothing.
			if (isTopDialog()) {
				dismiss();
				// The editor state is copied into options after dismiss and before the listener is
				// told, so the listener receives the edited values.
				optionManager.getEditorState(options);
				getActivity()
						.getGameApplication()
						.getLogger()
						.info("Selected options: "
								+ GameSettingsDialog.this.options);
				listener.gameOptionsChanged(options);
			}
		}
	}

	@Override
	public String getScreenName() {
		return "GameSettings";
	}
}
