/*
 * Controller for scenario seats that turns game events into PlayerAction notices on an initiative
 * lock and forwards test commands to its controller context. An allowed move posts MOVE, suspended
 * play posts RESUME, game end posts CONTINUE and session end posts END_SESSION, each tagged with
 * this controller's seat. The lock starts as a private one created in the constructor;
 * setInitiativeLock swaps in a shared lock so waiting test threads see the notices.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.controller.client.ControllerContext;
import org.fenrenex.game.lifecycle.GameListener;
import org.fenrenex.game.lifecycle.LifecycleAdapter;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.util.concurrent.predicatelock.PredicateLock;

/**
 * Test scenario controller that forwards commands to its context and notifies
 * the initiative lock whenever the player is expected to act.
 */
public class ScenarioController implements Controller
{
    private final ControllerContext context;

	private boolean passive;

	private PredicateLock<PlayerAction> initiativeLock;

    public ScenarioController(final ControllerContext context)
    {
        this.context = context;
        // Only moveAllowed and playSuspended post notices; the other callbacks here do nothing.
        context.subscribeGameListener(new GameListener()
        {

            @Override
            public void activated()
            {
            }

            @Override
            public void deactivated()
            {
            }

            @Override
            public void moveAllowed()
            {
            	notifyLock(GameAction.MOVE);
            }

            @Override
            public void moveExecuted(PlayerMove move)
            {
                // do nothing
            }

            @Override
            public void moveForbidden()
            {
                // do nothing
            }

			@Override
			public void playSuspended()
			{
				notifyLock(GameAction.RESUME);
			}

			@Override
			public void playResumed()
			{
				// do nothing
			}

            @Override
            public void gameContinued()
            {
            }

            @Override
            public void gameStopped()
            {
            }
        });
        // Game end and session end come from the public model's lifecycle events rather than from
        // the controller listener.
        context.getModel().getPublicModel().subscribeLifecycleListener(new LifecycleAdapter()
		{
			@Override
			protected void gameEnded()
			{
            	notifyLock(GameAction.CONTINUE);
			}
			
			@Override
			protected void sessionEnded()
			{
            	notifyLock(GameAction.END_SESSION);
			}
		});
        // Gives notifyLock a lock to use before a shared one is set;
        // LocalScenarioPlayer.setController replaces it.
        initiativeLock = new PredicateLock<PlayerAction>();
    }

    public void setInitiativeLock(final PredicateLock<PlayerAction> initiativeLock)
    {
		this.initiativeLock = initiativeLock;
	}

	void notifyLock(final GameAction action)
	{
		// Reads the seat from the context when the notice is sent, e.g. an allowed move at seat 1
		// posts a MOVE action with seat 1.
		initiativeLock.notify(new PlayerAction(action, getSeat()));
	}
	
    @Override
    public Viewer getViewer()
    {
        return context.getViewer();
    }

	public void setPassive(final boolean passive)
	{
		this.passive = passive;
	}
	
	public boolean isPassive()
	{
		return passive;
	}

    /**
     * Executes a move.
     */
    public void doMove(final Move move)
    {
        // Checks first, so a test that moves out of turn fails with AssertionError and nothing is
        // submitted.
        if (!context.isMoveAllowed())
        {
            throw new AssertionError("Move not allowed: " + move);
        }
        context.submitMove(move);
    }

    /**
     * Continues after the game has ended.
     */
    public void doContinue()
    {
        context.continueGame();
    }
    
    /**
     * Resumes suspended play.
     */
    public void doResume()
    {
    	context.resumePlay();
    }
    
    /**
     * Returns the local model so that we can use it for tests.
     */
    public GameModel<?, ?, ?> getClientModel()
    {
        return context.getModel();
    }

    public int getSeat()
    {
        return context.getSeat();
    }

	@Override
	public ControllerContext getControllerContext()
	{
		return context;
	}

	@Override
	public void dispose()
	{
	}

}
