/*
 * Converts one move type to and from text, names the characters that mark it, and encodes move
 * results.
 */
package org.fenrenex.game.move;

/**
 * Interface for serializing and deserializing moves.
 */
public interface MoveSerializer {

    public String getIdentifyingChars();

    public Move moveFromString(String str);

    public String moveToString(Move move);

    public MoveResult resultFromString(String str);

    public String resultToString(MoveResult moveResult);
    
}
