/*
 * Installs itself as a view's long-press listener. On a long press it shows the tooltip's title
 * and content strings, on two lines, in a long toast.
 */
package org.fenrenex.android.util;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * Shows a tooltip's title and content in a toast when its view is long-pressed.
 */
public class OnLongClickTooltip implements View.OnLongClickListener {

    private final Activity activity;

    private final Tooltip tooltip;

    private OnLongClickTooltip(Activity activity, Tooltip tooltip) {
        this.activity = activity;
        this.tooltip = tooltip;
    }

    /**
     * Replaces any long-click listener the view had before.
     */
    public static void setTooltip(Activity activity, View view, Tooltip tooltip) {
        view.setOnLongClickListener(new OnLongClickTooltip(activity, tooltip));
    }

    @Override
    public boolean onLongClick(View v) {
        String text = activity.getString(tooltip.getTitle()) + "\n" + activity.getString(tooltip.getContent());
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        // Returning true consumes the long press.
        return true;
    }
}
