/*
 * Pairs each stage from SESSION to MOVE with START and END, giving twelve constants, each of which
 * stores its Stage and Transition for getStage and getTransition. getInstance is the reverse
 * lookup from a stage and a transition to the matching constant.
 */
package org.fenrenex.game.lifecycle;

/**
 * Type safe enumeration of possible stage transitions.
 */
public enum StageTransition {

    /**
     * NONE and DONE have no constants, so a listener receiving a transition only ever sees SESSION
     * through MOVE.
     */
    SESSION_START(Stage.SESSION, Transition.START),
    SESSION_END(Stage.SESSION, Transition.END),
    MATCH_START(Stage.MATCH, Transition.START),
    MATCH_END(Stage.MATCH, Transition.END),
    GAME_START(Stage.GAME, Transition.START),
    GAME_END(Stage.GAME, Transition.END),
    ROUND_START(Stage.ROUND, Transition.START),
    ROUND_END(Stage.ROUND, Transition.END),
    TURN_START(Stage.TURN, Transition.START),
    TURN_END(Stage.TURN, Transition.END),
    MOVE_START(Stage.MOVE, Transition.START),
    MOVE_END(Stage.MOVE, Transition.END);

    /**
     * Both fields are fixed per constant, so the getters always return the pair given in the
     * constant list.
     */
    private final Stage stage;

    private final Transition transition;

    StageTransition(Stage stage, Transition transition) {

        this.stage = stage;
        this.transition = transition;
    }

    /**
     * Looks up the constant through nested switches, e.g. (ROUND, END) gives ROUND_END. NONE or
     * DONE reach the outer default and throw an IllegalArgumentException naming the pair, such as
     * "NONE.START". A null stage or transition makes the switch throw NullPointerException.
     */
    public static StageTransition getInstance(Stage stage, Transition transition) {

        switch (stage) {
            case SESSION:

                switch (transition) {
                    case START:
                        return SESSION_START;

                    case END:
                        return SESSION_END;

                    // The outer cases have no break, so without these defaults a new Transition
                    // value would fall through into the next stage's switch and return that
                    // stage's constant.
                    default:
                        throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
                }

            case MATCH:

                switch (transition) {
                    case START:
                        return MATCH_START;

                    case END:
                        return MATCH_END;

                    default:
                        throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
                }
            case GAME:

                switch (transition) {
                    case START:
                        return GAME_START;

                    case END:
                        return GAME_END;

                    default:
                        throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
                }
            case ROUND:

                switch (transition) {
                    case START:
                        return ROUND_START;

                    case END:
                        return ROUND_END;

                    default:
                        throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
                }
            case TURN:

                switch (transition) {
                    case START:
                        return TURN_START;

                    case END:
                        return TURN_END;

                    default:
                        throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
                }
            case MOVE:
                switch (transition) {
                    case START:
                        return MOVE_START;

                    case END:
                        return MOVE_END;

                    default:
                        throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
                }
            // Reached for NONE and DONE, which have no transitions.
            default:
                throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
        }

    }

    public Stage getStage() {

        return stage;
    }

    public Transition getTransition() {

        return transition;
    }
}
