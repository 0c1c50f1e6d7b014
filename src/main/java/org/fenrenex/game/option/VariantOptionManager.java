/*
 * Option manager whose one editable option is the game variant, picked from a list by a
 * ListOptionEditor in group "basic" named "variant". Default options are a new instance of the
 * given options class set to the default variant. setEditorState copies the variant from options
 * into the editor, and getEditorState writes the editor's choice back, so the two form a
 * load/store pair around editing.
 */
package org.fenrenex.game.option;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.game.GameVariant;
import org.fenrenex.game.SeatCounter;

/**
 * OptionManager for games with single option only - game variant.
 * 
 * 
 */
public class VariantOptionManager<V extends Enum<V> & GameVariant & SeatCounter>
implements OptionManager
{

  private final Class<? extends VariantOptions<V>> optionsClass;
  
  private final ListOptionEditor<V> variantEditor;
  
  private final V defaultVariant;

  /**
   * Creates an option manager for provided list of variants.
   * 
   * @param optionsClass
   * @param defaultVariant 
   * @param variantList 
   */
  public VariantOptionManager(Class<? extends VariantOptions<V>> optionsClass,
      List<V> variantList, V defaultVariant)
  {
    this.optionsClass = optionsClass;
    this.defaultVariant = defaultVariant;
    variantEditor = new ListOptionEditorImpl<V>("basic", "variant",
        variantList, defaultVariant);
  }

  public Options createDefaultOptions()
  {
    try
    {
      // optionsClass needs an accessible no-argument constructor; reflective failures are rethrown
      // unchecked.
      VariantOptions<V> variantOptions = optionsClass.newInstance();
      variantOptions.setVariant(defaultVariant);
      return variantOptions;
    }
    catch(InstantiationException e)
    {
      throw new RuntimeException(e);
    }
    catch(IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
  }

  public List<OptionEditor> getOptionEditors()
  {
    // A new list is built on each call, so callers may change it without affecting this manager.
    List<OptionEditor> list = new ArrayList<OptionEditor>();
    list.add(variantEditor);
    return list;
  }

  public void setEditorState(final Options options)
  throws UnsupportedOptionCombination
  {
    // The options must be a VariantOptions; any other type fails here with ClassCastException.
    VariantOptions<V> variantOptions = (VariantOptions<V>) options;
    V optionVariant = variantOptions.getVariant();
    variantEditor.setValue(optionVariant);
  }

  public void getEditorState(final Options options)
  {
    // Same cast rule as setEditorState; the editor's current choice overwrites whatever variant
    // the options held.
    VariantOptions<V> variantOptions = (VariantOptions<V>) options;
    V optionVariant = variantEditor.getValue();
    variantOptions.setVariant(optionVariant);
  }
}
