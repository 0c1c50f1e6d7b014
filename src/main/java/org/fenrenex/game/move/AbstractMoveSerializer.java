/*
 * Base for move serializers that stores the identifying characters and supplies a shared result
 * encoding.
 */
package org.fenrenex.game.move;

public abstract class AbstractMoveSerializer implements MoveSerializer {

    private final String identifyingChars;

    public AbstractMoveSerializer(String identifyingChars) {
        this.identifyingChars = identifyingChars;
    }

    public String getIdentifyingChars() {
        return identifyingChars;
    }

    /**
     * Success encodes as null, which makes BasicMoveListSerializer omit the ':' suffix; any
     * MoveFailed becomes "F" without its reason; every other result throws.
     */
    public String resultToString(MoveResult moveResult) {
        if (moveResult.equals(MoveResult.SUCCESS)) {
            return null;
        }
        if (moveResult.getClass() == MoveFailed.class) {
            return "F";
        }
        throw new RuntimeException("cannot turn " + moveResult + " into string");
    }

    public MoveResult resultFromString(String result) {
        if (result.equals("F")) {
            return new MoveFailed();
        }
        throw new RuntimeException("unsupported result spec: " + result);
    }
}
