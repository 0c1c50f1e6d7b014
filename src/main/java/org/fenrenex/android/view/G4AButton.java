/*
 * A button that can switch a yellow background tint on or off to mark the suggested choice.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that can be highlighted as the hinted choice.
 */
public class G4AButton extends Button {

	public G4AButton(Context context) {
		super(context);
	}

	public G4AButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAsHint(boolean hint) {
		// A null tint list removes the tint and restores the background's own colours.
		setBackgroundTintList(hint ? ColorStateList.valueOf(Color.YELLOW) : null);
	}
}
