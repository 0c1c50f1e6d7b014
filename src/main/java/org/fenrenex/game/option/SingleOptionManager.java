/*
 * Option manager for a game with one fixed variant. It exposes no editors, so both editor-state
 * calls do nothing, and its only work is building default options. Those options are either a
 * SingleVariantOptions seated from the variant, or a new instance of the given options class with
 * the variant set on it.
 */
package org.fenrenex.game.option;

import java.util.Collections;
import java.util.List;

import org.fenrenex.game.GameVariant;
import org.fenrenex.game.SeatCounter;

/**
 * OptionManager for options with single variant.
 * 
 * 
 */
public class SingleOptionManager<V extends Enum<V> & GameVariant & SeatCounter>
implements OptionManager
{
  private final V variant;

  private Class<? extends VariantOptions> optionClass;

  /**
   * Option manager for provided variant.
   * 
   * @param variant
   */
  public SingleOptionManager(final V variant)
  {
    this(variant, null);
  }

  /**
   * A null variant is rejected here. A null optionClass selects the SingleVariantOptions path in
   * createDefaultOptions.
   */
  public SingleOptionManager(final V variant, Class<? extends VariantOptions> optionClass)
  {
    if(variant == null)
      throw new RuntimeException("missing variant?");
    
    this.variant = variant;
    this.optionClass = optionClass;
  }

  public Options createDefaultOptions()
  {
    if(optionClass == null)
    {
      if(variant == null)
        throw new RuntimeException("missing variant?");
      
      return new SingleVariantOptions(variant.getSeatCount(), variant);
    }
    
    VariantOptions variantOptions;
    try
    {
      // Class.newInstance needs an accessible no-argument constructor; its checked failures are
      // rethrown below as unchecked exceptions.
      variantOptions = optionClass.newInstance();
      variantOptions.setVariant(variant);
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
    return Collections.<OptionEditor> emptyList();
  }

  public void setEditorState(final Options options) throws UnsupportedOptionCombination
  {
    // nothing to do
  }

  public void getEditorState(final Options options)
  {
    // nothing to do
  }

}
