/*
 * Game options whose content is one enum variant. Seat count, variant id, storage id and equality
 * all come from that variant, layered on the base options. verify passes only when the base check
 * passes and a variant is set.
 */
package org.fenrenex.game.option;

import org.fenrenex.game.GameVariant;
import org.fenrenex.game.SeatCounter;

public class VariantOptions<V extends Enum<V> & GameVariant & SeatCounter> extends GameOptionsImpl 
{
  private static final long serialVersionUID = -7783469328022863353L;
  
  private V variant;
  
  /**
   * The seat count is read from the variant rather than stored, so a variant must be set before
   * this is called.
   */
  @Override
  public int getSeatCount()
  {
    return ((SeatCounter)variant).getSeatCount();
  }

  public V getVariant()
  {
    return variant;
  }

  public void setVariant(V variant)
  {
    this.variant = variant;
  }

  public long getVariantId()
  {
    return variant.getVariantId();
  }

  @Override
  public String toString()
  {
    return "GameOptions[" +
        "variant=" + variant + 
        "]";
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((variant == null) ? 0 : variant.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if(this == obj)
      return true;
    if(!super.equals(obj))
      return false;
    // Equality also requires the same runtime class, so two different subclasses with equal
    // variants are not equal.
    if(getClass() != obj.getClass())
      return false;
    VariantOptions<?> other = (VariantOptions<?>)obj;
    if(variant == null)
    {
      if(other.variant != null)
        return false;
    }
    else if(!variant.equals(other.variant))
      return false;
    return true;
  }

  @Override
  public String getStorageId()
  {
    return String.valueOf(variant);
  }

  @Override
  public boolean verify()
  {
    return super.verify() && variant != null;
  }

}
