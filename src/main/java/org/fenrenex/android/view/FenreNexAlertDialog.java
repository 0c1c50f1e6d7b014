/*
 * Builds its whole layout in code: a bordered, rounded panel with a bold title, a scrolling body,
 * and a bar of buttons. The body holds the message, optional details and any added content.
 * Setters fill the texts after construction. Each button reports its index to the listener set at
 * click time, then dismisses the dialog.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.fenrenex.android.activity.FenreNexActivity;

/**
 * Message dialog with a title, a message, optional details and content, and a row of buttons. A
 * button click tells the listener the button index, then dismisses the dialog.
 */
public class FenreNexAlertDialog extends FenreNexDialog {

	private final TextView title;

	private final TextView message;

	private final TextView details;

	private final LinearLayout body;

	/**
	 * Package-visible so code in this package can reach the buttons directly; its length is the
	 * count given to the constructor.
	 */
	final Button[] buttons;

	private DialogInterface.OnClickListener listener;

	public FenreNexAlertDialog(FenreNexActivity activity, int buttonCount) {
		this(activity, buttonCount, false);
	}

	/**
	 * @param verticalButtons
	 *            stacks the buttons full width, for long button texts
	 */
	public FenreNexAlertDialog(FenreNexActivity activity, int buttonCount, boolean verticalButtons) {
		super(activity, android.R.style.Theme_Panel);
		Context context = getContext();
		// Every size below is given in dip and multiplied by this density to get pixels.
		float dp = context.getResources().getDisplayMetrics().density;

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// For example, at a density of 2 the minimum width of 280 dip is 560 px.
		panel.setMinimumWidth((int) (280 * dp));
		int pad = (int) (12 * dp);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xf0102838);
		background.setStroke((int) (2 * dp), 0xff00b2ff);
		background.setCornerRadius(8 * dp);
		panel.setBackground(background);

		title = addText(panel, 20);
		title.setTypeface(Typeface.DEFAULT_BOLD);

		ScrollView scroll = new ScrollView(context);
		// A height of 0 with a weight of 1 gives the scroll view the space left after the title
		// and the buttons, so a long message scrolls while the buttons stay visible.
		panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(body);
		message = addText(body, 16);
		details = addText(body, 14);
		// Details stay hidden until setDetails makes them visible.
		details.setVisibility(View.GONE);

		LinearLayout buttonBar = new LinearLayout(context);
		buttonBar.setOrientation(verticalButtons ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		panel.addView(buttonBar);
		// A count of 0 leaves the button bar empty.
		buttons = new Button[buttonCount];
		for (int i = 0; i < buttonCount; i++) {
			// Copied to a final local so each click listener keeps its own index.
			final int which = i;
			buttons[i] = new Button(context);
			buttons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener runs before dismiss, so it still sees the dialog showing;
						// it is read at click time, so it may be set after construction.
						listener.onClick(FenreNexAlertDialog.this, which);
					}
					dismiss();
				}
			});
			// Stacked buttons span the full width; side by side, each gets a width of 0 and a
			// weight of 1, so they share the row equally.
			buttonBar.addView(buttons[i], verticalButtons ? new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
					: new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}

		setContentView(panel);
	}

	private static TextView addText(LinearLayout parent, float size) {
		TextView text = new TextView(parent.getContext());
		text.setTextColor(Color.WHITE);
		text.setTextSize(size);
		// The bottom gap is half the text size in dip: for example, 20 gives 10 dip.
		text.setPadding(0, 0, 0, (int) (size / 2 * parent.getResources().getDisplayMetrics().density));
		parent.addView(text);
		return text;
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setMessage(int resId) {
		message.setText(resId);
	}

	public void setMessage(CharSequence text) {
		message.setText(text);
	}

	public void setDetails(int resId) {
		details.setText(resId);
		details.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds the view below the message.
	 */
	public void setContent(View view) {
		// Each call appends below what the body already holds, so several views stack in call
		// order.
		body.addView(view);
	}

	public void setButtonText(int index, int resId) {
		// An index outside 0 to buttonCount - 1 throws ArrayIndexOutOfBoundsException.
		buttons[index].setText(resId);
	}

	public void setButtonText(int index, CharSequence text) {
		buttons[index].setText(text);
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}
}
