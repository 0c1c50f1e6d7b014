package org.fenrenex.android.view;

import android.content.Context;
import android.widget.Spinner;

/**
 * Spinner that opens its choices in a dialog headed by its prompt.
 */
public class G4ASpinner extends Spinner {

	public G4ASpinner(Context context) {
		// MODE_DIALOG opens the choices in a dialog rather than a dropdown.
		super(context, Spinner.MODE_DIALOG);
	}
}
