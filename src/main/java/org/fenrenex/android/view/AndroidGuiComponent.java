package org.fenrenex.android.view;

import android.view.View;

/**
 * A GUI part that is shown through an Android view.
 */
public interface AndroidGuiComponent {

	/**
	 * The view to add to a layout to show this component.
	 */
	View getView();
}
