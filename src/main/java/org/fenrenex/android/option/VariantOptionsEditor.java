/*
 * Shows the choices of a variant option as a vertical stack of buttons under a prompt. Only the
 * first editor of the VariantOptionManager is used. Its item list is read once at construction,
 * and each button stands for the item at the same index. A click sets that item on the editor.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.view.AndroidGuiComponent;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.game.option.ListOptionEditor;
import org.fenrenex.game.option.VariantOptionManager;

public class VariantOptionsEditor implements AndroidGuiComponent, View.OnClickListener
{
    private final LinearLayout view;
    private final ListOptionEditor editor;
    private final List items;
    private final G4AButton[] buttons;
    public VariantOptionsEditor(Context context, VariantOptionManager mgr,
            AndroidOptionsEditor.Translator translator)
    {
        this.view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        List editors = mgr.getOptionEditors();
        // Takes only the first editor the manager returns and ignores any others.
        this.editor = (ListOptionEditor)editors.get(0);
        // The translator for the list is looked up by the editor's name and provides both the
        // prompt and each button's text.
        OptionSpinner.Translator trans = translator.listEditor(editor.getName());

        TextView prompt = new TextView(context);
        prompt.setText(trans.prompt());
        prompt.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.addView(prompt);

        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button column fills the width minus 30 dp on each side.
        linearParams.leftMargin = linearParams.rightMargin = ResourceLoader.getPixels(
                context.getResources(), 30);
        linear.setLayoutParams(linearParams);
        view.addView(linear);

        // Items are captured once here: buttons[i] stands for items.get(i), which onClick relies
        // on.
        items = editor.getItems();
        int size = items.size();
        buttons = new G4AButton[size];
        for (int i = 0; i < size; i++)
        {
            Object item = items.get(i);
            G4AButton button = new G4AButton(context);
            buttons[i] = button;
            button.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText(trans.item(item.toString()));
            linear.addView(button);
            button.setOnClickListener(this);
        }
    }
    
    @Override
    public View getView()
    {
        return view;
    }
    
    @Override
    public void onClick(View view)
    {
        // Finds the index of the clicked button and sets the matching item; a view that is not one
        // of the buttons changes nothing.
        for (int i = 0; i < buttons.length; i++)
            if (view == buttons[i])
                editor.setValue(items.get(i));
    }
}
