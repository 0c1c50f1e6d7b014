package org.fenrenex.android.view;

import android.text.Html;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.util.IOUtil;

/**
 * Shows a help page, the HTML asset help/&lt;page&gt;.html. Its close button cancels the dialog, so
 * a cancel listener hears of every way of closing it.
 */
public class HelpDialog extends FenreNexAlertDialog {

	/**
	 * The only button cancels rather than dismisses, so the cancel listener also hears this close
	 * button.
	 */
	public HelpDialog(FenreNexActivity activity) {
		super(activity, 1);
		setButtonText(0, R.string.g4a_closeButton);
		buttons[0].setId(R.id.g4a_closeButton);
		buttons[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void showHelp(String title, String pageName) {
		setTitle(title);
		// A page name "rules" opens help/rules.html; the stream is closed once the message is set
		// or the read fails.
		try (InputStream in = getContext().getAssets().open("help/" + pageName + ".html")) {
			setMessage(Html.fromHtml(IOUtil.readFullyToString(in)));
		} catch (IOException e) {
			// A missing page throws unchecked, and the title has already been set by then.
			throw new RuntimeException("no help page " + pageName, e);
		}
	}

	/**
	 * The game help, as shown from the info button.
	 */
	public static void showHelp(FenreNexActivity activity) {
		createGameHelp(activity).show();
	}

	/**
	 * Shows the game help to a new player.
	 * 
	 * @return the shown dialog, or null when none is needed
	 */
	public static FenreNexDialog showHelpOrTip(FenreNexActivity activity) {
		// Null is returned here, so callers must check before using the dialog.
		if (!activity.getGameApplication().shouldShowGameHelp()) {
			return null;
		}
		HelpDialog dialog = createGameHelp(activity);
		dialog.show();
		return dialog;
	}

	/**
	 * @return the tip dialog, not yet shown
	 */
	public static HelpDialog showTip(FenreNexActivity activity, int titleRes, String tipName) {
		// Despite the name, this only fills the dialog; the caller must call show().
		HelpDialog dialog = new HelpDialog(activity);
		dialog.showHelp(activity.getString(titleRes), tipName);
		return dialog;
	}

	private static HelpDialog createGameHelp(FenreNexActivity activity) {
		// The game help is the page help/help.html.
		return showTip(activity, R.string.g4a_helpTitle, "help");
	}
}
