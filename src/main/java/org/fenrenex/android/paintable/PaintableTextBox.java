/*
 * Builds styled text piece by piece in an Editable (plain strings, bold strings and card-suit
 * glyphs in a custom font) and draws it through a DynamicLayout. setSize ignores its arguments: it
 * measures the text, builds the layout at that width and stores the layout's size. The layout is
 * created only there, so setSize must run before getIntrinsicWidth, getIntrinsicHeight or paint.
 */
package org.fenrenex.android.paintable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.fenrenex.android.util.CustomTypefaceSpan;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.util.TypefaceCache;
import org.fenrenex.card.Suit;

public class PaintableTextBox extends AbstractPaintable {

    /**
     * Name handed to TypefaceCache to load the font whose characters draw the suit symbols.
     */
    private static final String TTF_CARDS = "cards";
    
    /**
     * DynamicLayout follows later edits to this buffer, but its width stays what it was at the
     * last setSize.
     */
    private final Editable edit;

    private final Layout.Alignment align;

    private final Context context;
    
    private final TextPaint paint;
    
    private DynamicLayout layout;

    private int maxTextSize;

    public PaintableTextBox(Context context, Layout.Alignment align, int maxTextSize) {
        this.context = context;
        this.align = align;
        this.maxTextSize = maxTextSize;
        
        paint = new TextPaint();
        paint.setTextSize(this.maxTextSize);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        edit = Editable.Factory.getInstance().newEditable("");
    }

    public Editable getEditable() {
        return edit;
    }
    
    public void addString(String string) {

        edit.append(string);
    }

    public void addBoldString(String string) {

        SpannableString spannable = new SpannableString(string);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended right after this string from taking on the
        // bold style.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit.append(spannable);
    }

    public void addSuit(Suit suit) {
        
        String ch;
        int color;
        
        // Each suit maps to a one-character string in the cards font and a color: red for hearts
        // and diamonds, black for clubs and spades; any other value throws with the suit's name.
        switch (suit) {
            case HEARTS:
                ch = "1";
                color = Color.RED;
                break;
            case DIAMONDS:
                ch = "2";
                color = Color.RED;
                break;
            case CLUBS:
                ch = "c";
                color = Color.BLACK;
                break;
            case SPADES:
                ch = "s";
                color = Color.BLACK;
                break;
            default:
                throw new RuntimeException(String.valueOf(suit));
        }
        
        Spannable spannable = new SpannableString(ch);
        spannable.setSpan(new CustomTypefaceSpan(TypefaceCache.getTypeface(context, TTF_CARDS)), 0, ch.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // sets the font
        // The color span covers the same single character as the font span, so the glyph and its
        // color stay together.
        spannable.setSpan(new ForegroundColorSpan(color), 0, ch.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit.append(spannable);
    }
    
    @Override
    public void setSize(int width, int height) {
        
        // The width argument is replaced by the widest line's measured width plus one pixel,
        // truncated: a measured 120.4 becomes 121, so the text fits without wrapping.
        width = (int) (DynamicLayout.getDesiredWidth(edit, paint)+ 1);
        
        layout = new DynamicLayout(edit, paint, width, align,
                1.f, 0, false);
        // The height argument is likewise replaced by the height the layout needs at that width.
        height = layout.getHeight();
        
        super.setSize(width, height);
    }

    @Override
    public int getIntrinsicHeight() {
        // Reads the layout built by setSize; before the first setSize the field is null and this
        // throws.
        return layout.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return layout.getWidth();
    }

    @Override
    public void paint(Canvas canvas, int left, int top, int alpha) {
        
        // save and restore keep the translation local to this call, so the caller's canvas
        // position is unchanged afterwards.
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }
 
    public void setMaxTextSizeDip(int maxTextSizeDip) {
        // Converts dip to pixels with the context's resources; like setMaxTextSize, this only
        // stores the value, and the paint keeps the size set in the constructor.
        maxTextSize = ResourceLoader.getPixels(context.getResources(), maxTextSizeDip);
    }
}
