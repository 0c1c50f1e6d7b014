package org.fenrenex.android.view;

import android.view.View;

/**
 * Told each time a view has drawn itself.
 */
public interface OnDrawListener {

	void onDraw(View view);
}
