/*
 * Builds a vertical column of option widgets, one for each editor the OptionManager returns, in
 * that order, and creates them all in the constructor. Boolean editors become OptionCheckBox rows
 * and list editors become OptionSpinner rows. Each row gets its own sub-translator, looked up by
 * editor name. getView returns the resulting LinearLayout so it can be embedded in a dialog.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

import org.fenrenex.android.view.AndroidGuiComponent;
import org.fenrenex.game.option.BooleanOptionEditor;
import org.fenrenex.game.option.ListOptionEditor;
import org.fenrenex.game.option.OptionEditor;
import org.fenrenex.game.option.OptionManager;
import org.fenrenex.translate.TranslatorInterface;

public class AndroidOptionsEditor implements AndroidGuiComponent {

	// Hint values looked up per editor name to choose the list editor widget
	public final Object HINT_USE_SPINNER = new Object();

	public final Object HINT_USE_RADIO_GROUP = new Object();

	private final Context context;

	private final Typeface font;

	private final LinearLayout view;

	private final OptionManager optionManager;

	public AndroidOptionsEditor(Context context, OptionManager optionManager,
			Map<String, Object> hints, Translator translator,
			Typeface font) {
		this.context = context;
		this.optionManager = optionManager;
		this.font = font;

		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);

		for (OptionEditor editor : optionManager.getOptionEditors()) {
			addEditorGui(editor, hints, translator);
		}
	}

	public OptionManager getOptionManager() {
		return optionManager;
	}

	private void addEditorGui(OptionEditor editor, Map<String, Object> hints,
			Translator translator) {
		if (editor instanceof BooleanOptionEditor) {
			BooleanOptionEditor booleanEditor = (BooleanOptionEditor) editor;
			addCheckbox(booleanEditor, hints,
					translator.booleanEditor(editor.getName()));
		} else if (editor instanceof ListOptionEditor) {
			// The hint is compared by identity with this instance's HINT_USE_RADIO_GROUP; any
			// other value, or no entry at all, gives a spinner.
			if (hints.get(editor.getName()) == HINT_USE_RADIO_GROUP) {
				addRadioGroup((ListOptionEditor<?>) editor, hints,
						translator);
			} else {
				addSpinner((ListOptionEditor<?>) editor, hints,
						translator.listEditor(editor.getName()));
			}
		} else {
			// Any editor type other than boolean or list stops construction with this exception.
			throw new RuntimeException("Option editor type not supported: "
					+ editor);
		}
	}

	private void addCheckbox(BooleanOptionEditor editor,
			Map<String, Object> hints, OptionCheckBox.Translator booleanEditor) {
		addOptionView(new OptionCheckBox(context, editor, hints,
				booleanEditor));
	}

	private void addRadioGroup(ListOptionEditor<?> editor,
			Map<String, Object> hints, TranslatorInterface translator) {
		throw new UnsupportedOperationException();
	}

	private void addSpinner(ListOptionEditor<?> editor,
			Map<String, Object> hints, OptionSpinner.Translator listEditor) {
		addOptionView(new OptionSpinner(context, editor, hints, listEditor,
				font));
	}

	private void addOptionView(AndroidGuiComponent optionGui) {
		View optionView = optionGui.getView();
		// Every row spans the full width and takes only its own height.
		optionView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		view.addView(optionView);
	}

	@Override
	public View getView() {
		return view;
	}

	/**
	 * Supplies a translator for each editor name: listEditor serves spinners and booleanEditor
	 * serves checkboxes.
	 */
	public interface Translator extends TranslatorInterface {
		public OptionSpinner.Translator listEditor(String editorName);

		public OptionCheckBox.Translator booleanEditor(String editorName);

	}

}
