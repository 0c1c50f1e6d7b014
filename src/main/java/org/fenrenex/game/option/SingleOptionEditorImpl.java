/*
 * Holds one option value of type T along with the default it was created with. Setting a value
 * stores it first and then fires the base editor's change event.
 */
package org.fenrenex.game.option;

/**
 * Base implementation for SingleOptionEditor
 * 
 * 
 * 
 * @param <T> Java type of option value
 */
public class SingleOptionEditorImpl<T> extends AbstractOptionEditor
implements SingleOptionEditor<T>
{
  public SingleOptionEditorImpl(String group, String name, T defaultValue)
  {
    super(group, name);
    this.value = defaultValue;
    this.defaultValue = defaultValue;
  }

  private T value;

  private final T defaultValue;

  public T getValue()
  {
    return value;
  }

  public void setValue(T value)
  {
    this.value = value;
    // The event fires after the assignment, so a listener that calls getValue sees the new value.
    fireOptionChanged();
  }

  public T getDefaultValue()
  {
    return defaultValue;
  }

}
