/*
 * The base dialog for the app. It tracks its content view so the typeface can be set on all text,
 * refreshes the hint button's look, and carries an id and a screen name. Show and dismiss report
 * to the owning activity and to the scenario runner, when there is one, but only when the showing
 * state really changes. Because of that, a repeated show or dismiss does not register twice.
 */
package org.fenrenex.android.view;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.test.DroidScenarioRunner;

/**
 * Dialog that registers with its activity and the scenario runner while it is showing. The
 * bookkeeping is done in show and dismiss (cancel ends in dismiss), so subclasses may override
 * onStop freely.
 */
public class FenreNexDialog extends Dialog {

	private final FenreNexActivity activity;

	private View contentView;

	private int id;

	public FenreNexDialog(FenreNexActivity activity) {
		super(activity);
		this.activity = activity;
		// Only this constructor removes the title bar; the themed one leaves that to the theme.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public FenreNexDialog(FenreNexActivity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	public FenreNexActivity getActivity() {
		return activity;
	}

	public GameApplication getApplication() {
		return activity.getGameApplication();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// A layout inflated from a resource is reached as the first child of the window's content
		// frame.
		contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		contentView = view;
	}

	public View getContentView() {
		return contentView;
	}

	public String getScreenName() {
		// Subclasses override this to give a fixed name.
		return getClass().getSimpleName();
	}

	/**
	 * Called on showing dialogs when a purchase changed.
	 */
	public void productStatusChanged() {
		updateHintButton();
	}

	/**
	 * Shows the hint button as usable or as "buy first", if the dialog has one.
	 */
	public void updateHintButton() {
		// Dialogs without a hint button get null here and are left unchanged.
		View hintButton = findViewById(R.id.g4a_hintButton);
		if (hintButton != null) {
			hintButton.setBackgroundResource(activity.isHintEnabled() ? R.drawable.g4a_button_hint
					: R.drawable.g4a_button_hint_in_cart);
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void propagateTypeface(Typeface typeface) {
		propagateTypeface(contentView, typeface);
	}

	/**
	 * Recurses through view groups; Button extends TextView, so buttons get the typeface too.
	 * Views that are neither are skipped.
	 */
	private static void propagateTypeface(View view, Typeface typeface) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				propagateTypeface(group.getChildAt(i), typeface);
			}
		}
	}

	public boolean isTopDialog() {
		return activity.getCurrentDialog() == this;
	}

	@Override
	public void show() {
		// Checked before super.show, since afterwards the dialog is always showing; without it a
		// second show would register again.
		boolean wasShowing = isShowing();
		super.show();
		if (!wasShowing) {
			activity.dialogShown(this);
			DroidScenarioRunner runner = getApplication().getScenarioRunner();
			if (runner != null) {
				runner.setCurrentDialog(this);
			}
		}
	}

	@Override
	public void dismiss() {
		// Only a showing dialog deregisters, so a repeated dismiss does not report twice.
		if (isShowing()) {
			activity.dialogDismissed(this);
			DroidScenarioRunner runner = getApplication().getScenarioRunner();
			if (runner != null) {
				// Runs after dialogDismissed, so the runner gets whatever dialog the activity
				// reports as current once this one is gone.
				runner.setCurrentDialog(activity.getCurrentDialog());
			}
		}
		super.dismiss();
	}
}
