/*
 * Provides an array adapter of display strings that applies a shared typeface to the closed
 * spinner view and to each drop-down entry. Drop-down entries also get padding, a larger text size
 * and a dark background.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.fenrenex.android.util.ResourceLoader;

public class OptionSpinnerAdapter extends ArrayAdapter<String>
{
    /**
     * Typeface applied to every view returned; passing null to setTypeface leaves the text at the
     * default font.
     */
    private final Typeface font;
    public OptionSpinnerAdapter(Context context, int resId, Typeface font,
            String[] values)
    {
        super(context, resId, values);
        this.font = font;
    }
    
    @Override
    public TextView getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses the item view that ArrayAdapter inflates from the resource given to the
        // constructor and changes only its font.
        TextView textView = (TextView)super.getView(position, convertView, parent);
        textView.setTypeface(font);
        return textView;
    }
    
    @Override
    public TextView getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Drop-down entries are built with getView, so they use the same item layout as the closed
        // spinner before being restyled.
        TextView textView = (TextView)super.getView(position, convertView, parent);
        // Adds 14 dp of padding on all four sides, converted to pixels, which makes each entry
        // easier to tap.
        int dim = ResourceLoader.getPixels(getContext().getResources(), 14);
        textView.setPadding(dim, dim, dim, dim);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTypeface(font);
        // Drop-down entries get a fixed dark background.
        textView.setBackgroundColor(0xff333333);
        return textView;
    }
}
