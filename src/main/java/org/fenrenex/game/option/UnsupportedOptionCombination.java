/*
 * Checked exception that carries, alongside its message, the game options it was raised for;
 * option managers declare it on setEditorState.
 */
package org.fenrenex.game.option;

/**
 * Exception for unsupported option combination.
 *
 */
public class UnsupportedOptionCombination extends Exception
{
  private static final long serialVersionUID = 1L;

  private GameOptions options;

  public UnsupportedOptionCombination(GameOptions options, String message)
  {
    super(message);
    this.options = options;
  }
  
  public GameOptions getGameOptions()
  {
    return options;
  }
}
