/*
 * Game options that name a single variant plus a seat count. The storage id is the variant's
 * string form, and the options only verify once a variant is present.
 */
package org.fenrenex.game.option;

import org.fenrenex.game.GameVariant;

public class SingleVariantOptions extends GameOptionsImpl
{
  private static final long serialVersionUID = -7767477920420436359L;

  private GameVariant variant;

  @Override
  public boolean verify()
  {
    return super.verify() && variant != null;
  }
  
  /**
   * 
   * @param seatCount
   * @param variant
   */
  public SingleVariantOptions(int seatCount, GameVariant variant)
  {
    if(variant == null)
      throw new RuntimeException("missing variant?");
    
    this.variant = variant;
    setSeatCount(seatCount);
  }

  /**
   * Leaves the variant null, so verify returns false and getVariantId throws.
   */
  public SingleVariantOptions()
  {
  }

  public long getVariantId()
  {
    if(variant == null)
      throw new RuntimeException("missing variant?");
    
    return variant.getVariantId();
  }
  
  public GameVariant getVariant()
  {
    return variant;
  }
  
  @Override
  public String getStorageId()
  {
    // String.valueOf gives "null" for an unset variant instead of throwing.
    return String.valueOf(variant);
  }

  @Override
  public String toString()
  {
    return "SingleVariantOptions[variant=" + variant + "]";
  }
}
