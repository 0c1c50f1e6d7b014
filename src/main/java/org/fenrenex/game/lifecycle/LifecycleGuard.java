/*
 * Checks that stage transitions arrive in properly nested order and only while active, throwing a
 * RuntimeException at the first violation. The first transition is taken on trust: it sets
 * currentStage and switches active on. Later transitions go through LifecycleAdapter's dispatch
 * into the overridden stageStarted and stageEnded, which compare against currentStage and move it
 * one level inward or outward. activated and deactivated toggle the active flag and reject
 * repeated calls once the first transition has been seen.
 */
package org.fenrenex.game.lifecycle;

public class LifecycleGuard extends LifecycleAdapter implements ActivationListener {
    /**
     * Innermost stage currently open; null until the first transition arrives.
     */
    private Stage currentStage;
    private final String prefix;
    /**
     * True until the first transition; while true, stage checks are skipped and repeated activated
     * or deactivated calls are tolerated.
     */
    private boolean gullible;
    private boolean active;

    private static void bail(String message) {
        throw new RuntimeException(message);
    }

    /**
     * Builds messages such as "P - gameStarted: ..." when the prefix is "P", and leaves out the
     * prefix part when it is null.
     */
    private void bail(String operation, String message) {
        bail((prefix == null ? "" : prefix + " - ") + operation + ": " + message);
    }

    public LifecycleGuard() {
        this(null);
    }

    public LifecycleGuard(String prefix) {
        this.prefix = prefix;
        gullible = true;
        active = false;
    }

    /**
     * Throws unless currentStage is exactly the expected stage, naming both stages in the message.
     */
    private void checkStage(String operation, Stage expectedStage) {
        if (expectedStage != currentStage)
            bail(operation, expectedStage + " not the current stage (" + currentStage + ").");
    }

    private void checkNotStarted(String operation, Stage stage) {
        if (isStarted(stage))
            bail(operation, stage + " not ended.");
    }

    private void checkActive(String operation) {
        if (!active)
            bail(operation, "not active.");
    }

    /**
     * A stage counts as started when currentStage is at its level or nested deeper, e.g. a
     * currentStage of TURN means ROUND is started.
     */
    private boolean isStarted(Stage stage) {
        return (currentStage.compareTo(stage) >= 0);
    }

    /**
     * The active check runs after currentStage has been updated, so a transition rejected for
     * inactivity has still changed the stage.
     */
    @Override
    public void stageTransitionOccurred(StageTransition stageTransition) {
        // For example, a first GAME_END leaves currentStage at MATCH, and a first GAME_START
        // leaves it at GAME.
        if (gullible) {
            // first transition: take over its stage, then switch to full checking
            if (stageTransition.getTransition() == Transition.END)
                currentStage = stageTransition.getStage().getPredecessor();
            else
                currentStage = stageTransition.getStage();
            active = true;
            gullible = false;
        } else {
            // full checking
            super.stageTransitionOccurred(stageTransition);
        }

        // stage transitions may only arrive while active
        checkActive("stageTransition");
    }

    @Override
    public void stageEnded(Stage endStage) {
        // Names the hook in error messages, e.g. ROUND gives "roundEnded".
        String operation = endStage.toString().toLowerCase() + "Ended";

        checkStage(operation, endStage);

        if (endStage != Stage.MOVE) {
            // the nested stage must have ended before this one ends
            Stage successor = endStage.getSuccessor();
            checkNotStarted(operation, successor);
        }

        // Ending GAME leaves currentStage at MATCH, so the next valid transitions are GAME_START
        // or MATCH_END.
        currentStage = endStage.getPredecessor();
    }

    @Override
    public void stageStarted(Stage startStage) {
        String operation = startStage.toString().toLowerCase() + "Started";
        // A stage may start only directly inside its parent: GAME_START needs currentStage MATCH,
        // and SESSION_START needs NONE.
        Stage startOn = startStage.getPredecessor();

        checkStage(operation, startOn);

        currentStage = startStage;
    }

    @Override
    public void activated() {
        // Repeats are rejected only after the first transition; before it, gullible lets every
        // call through.
        if (active && !gullible) {
            bail("activated: already active");
        }
        active = true;
    }

    @Override
    public void deactivated() {
        if (!active && !gullible) {
            bail("deactivated: already inactive");
        }
        active = false;
    }
}
