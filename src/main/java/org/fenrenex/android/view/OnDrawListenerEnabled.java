package org.fenrenex.android.view;

/**
 * A view that reports its drawing to an {@link OnDrawListener}.
 */
public interface OnDrawListenerEnabled {

	void setOnDrawListener(OnDrawListener listener);
}
