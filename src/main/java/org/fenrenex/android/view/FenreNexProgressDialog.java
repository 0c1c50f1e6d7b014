package org.fenrenex.android.view;

import android.widget.ProgressBar;

import org.fenrenex.android.activity.FenreNexActivity;

/**
 * Dialog with a title, a message and a progress indicator, and no buttons.
 */
public class FenreNexProgressDialog extends FenreNexAlertDialog {

	private final ProgressBar progressBar;

	public FenreNexProgressDialog(FenreNexActivity activity) {
		// No buttons, so the dialog closes only through dismiss or cancel.
		super(activity, 0);
		progressBar = new ProgressBar(getContext());
		setContent(progressBar);
	}

	public void setIndeterminate(boolean indeterminate) {
		progressBar.setIndeterminate(indeterminate);
	}
}
