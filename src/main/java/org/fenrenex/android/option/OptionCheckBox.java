/*
 * Binds one boolean option editor to a row that holds a text label and a check box. Ticking the
 * box pushes the value into the editor. In return, the editor's listener callbacks update the box:
 * optionChanged copies the current value, and itemsChanged also decides whether the box can be
 * used at all.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.fenrenex.android.view.AndroidGuiComponent;
import org.fenrenex.game.option.BooleanOptionEditor;
import org.fenrenex.game.option.OptionEditorListener;
import org.fenrenex.translate.TranslatorInterface;

public class OptionCheckBox implements AndroidGuiComponent, OptionEditorListener,
        CompoundButton.OnCheckedChangeListener
{
    /**
     * Supplies the translated text for the row's label.
     */
    public interface Translator extends TranslatorInterface
    {
        public String label();
    }
    private final BooleanOptionEditor editor;
    private final LinearLayout view;
    private final CheckBox checkBox;
    private final TextView label;
    /**
     * The attributes map is accepted but not read here.
     */
    public OptionCheckBox(Context context, BooleanOptionEditor editor, Map<String, Object> attributes,
            Translator translator)
    {
        this.editor = editor;

        this.view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        this.checkBox = new CheckBox(context);
        this.label = new TextView(context);
        label.setText(translator.label());
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        // The label has weight 1 and the box has weight 0, so the label takes the spare width and
        // pushes the box to the right end of the row.
        label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        view.addView(label);
        view.addView(checkBox);

        // Runs itemsChanged once at the end so the box starts with the editor's current value and
        // enabled state.
        editor.subscribeOptionEditorListener(this);
        checkBox.setOnCheckedChangeListener(this);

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
        List<Boolean> items = editor.getItems();
        // When only one value is allowed, the box shows that value, is disabled and its label
        // turns grey; with any other count it shows the chosen value and stays editable.
        if (items.size() == 1)
        {
            checkBox.setChecked(items.get(0));
            checkBox.setEnabled(false);
            label.setTextColor(0xff666666);
        }
        else
        {
            checkBox.setChecked(editor.getValue());
            checkBox.setEnabled(true);
            label.setTextColor(Color.WHITE);
        }
    }
    
    @Override
    public void optionChanged()
    {
        // setChecked fires onCheckedChanged only when the state actually changes, so copying the
        // editor's own value does not cause another setValue.
        checkBox.setChecked(editor.getValue());
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked)
    {
        editor.setValue(checked);
    }
}
