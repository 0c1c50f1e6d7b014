/*
 * Binds a list option editor to a row that holds a label and a spinner. itemsChanged builds an
 * adapter from the translated text of each allowed item and then syncs the selection through
 * optionChanged. A choice made by the user is mapped back to the raw item and set on the editor,
 * which in turn calls optionChanged on this listener again.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.fenrenex.android.R;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.view.AndroidGuiComponent;
import org.fenrenex.android.view.G4ASpinner;
import org.fenrenex.game.option.ListOptionEditor;
import org.fenrenex.game.option.OptionEditorListener;
import org.fenrenex.game.option.SingleOptionEditor;
import org.fenrenex.translate.TranslatorInterface;

public class OptionSpinner implements AndroidGuiComponent, OptionEditorListener,
        AdapterView.OnItemSelectedListener
{
    /**
     * Supplies the row's label, the prompt shown in the spinner's popup, and display text for each
     * raw item string.
     */
    public interface Translator extends TranslatorInterface
    {
        /** the descriptive label */
        public String label();
        public String prompt();
        public String item(String item);
    }
    private final Context context;
    private final ListOptionEditor<?> editor;
    private final Translator trans;
    private final Typeface font;
    private final LinearLayout view;
    private final TextView label;
    private final Spinner spinner;
    public OptionSpinner(Context context, ListOptionEditor<?> editor,
            Map<String, Object> attributes, Translator trans, Typeface font)
    {
        this.context = context;
        this.editor = editor;
        this.trans = trans;
        this.font = font;
        this.view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        this.label = new TextView(context);
        label.setText(trans.label());
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Puts 4 dp margins on both sides of the label, converted to pixels through
        // ResourceLoader.
        labelParams.leftMargin = labelParams.rightMargin = ResourceLoader.getPixels(
                context.getResources(), 4);
        label.setLayoutParams(labelParams);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        this.spinner = new G4ASpinner(context);
        // The spinner has a fixed 40 dp height; with weight 1 on both views, the label and the
        // spinner share the row's spare width.
        int height = ResourceLoader.getPixels(context.getResources(), 40);
        spinner.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height, 1));
        spinner.setPrompt(trans.prompt());
        spinner.setOnItemSelectedListener(this);
        // The editor listener is subscribed before the first itemsChanged, so the initial adapter
        // and selection are built here.
        editor.subscribeOptionEditorListener(this);

        view.addView(label);
        view.addView(spinner);

        itemsChanged();
    }
    
    @Override
    public View getView()
    {
        return view;
    }
    
    @Override
    public void itemsChanged()
    {
        List<?> items = editor.getItems();
        int size = items.size();
        // Item text comes from each item's toString passed through the translator, so positions in
        // the adapter line up with positions in editor.getItems().
        String[] itemArr = new String[size];
        for (int i = 0; i < size; i++)
            itemArr[i] = trans.item(items.get(i).toString());
        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(context,
                R.layout.g4a_spinner_item, font, itemArr);
        // A new adapter replaces the old one each time, which keeps the spinner's entries in step
        // with the current item list.
        spinner.setAdapter(adapter);

        optionChanged();
    }
    
    @Override
    public void optionChanged()
    {
        int ix = editor.getItems().indexOf(editor.getValue());
        // Only a new position is set: a spinner may report even an unchanged selection, which
        // would set the value and notify this listener again.
        if (ix != spinner.getSelectedItemPosition())
            spinner.setSelection(ix);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // With ArrayAdapter the id equals the position, so it indexes the editor's item list
        // directly; the raw item, not its translated text, is what gets set.
        Object x = editor.getItems().get((int)id);
        ((SingleOptionEditor<Object>)editor).setValue(x);
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
