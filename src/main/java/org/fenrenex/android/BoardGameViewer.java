/*
 * Wraps a game board view in a full-size FrameLayout with a vertical gradient background, and ties
 * it into the end-of-game flow from GameViewer. The constructor builds the frame. addBoard then
 * stacks the board as a full-size overlay and subscribes to game preferences, so the board re-lays
 * out and redraws when they change. dispose releases the board and cancels that subscription.
 * showWinner puts a localized announcement on the board, and doPostEndGameDialog removes it before
 * the base class resumes the executor.
 */
package org.fenrenex.android;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.view.AndroidGuiComponent;
import org.fenrenex.android.view.GameBoard;
import org.fenrenex.event.SubscriptionManager;
import org.fenrenex.execute.ThrottledExecutor;

public class BoardGameViewer<T extends GameBoard> extends GameViewer implements
	AndroidGuiComponent
{
    /**
     * Typed board view shown inside the frame. It may be null, in which case no overlay or
     * preference subscription is added.
     */
    private final T board;

    private final FrameLayout view;

    /**
     * Collects the preference subscription made in addBoard so that dispose can cancel it in one
     * call.
     */
    private final SubscriptionManager subscriptionManager;

    public BoardGameViewer(final FenreNexActivity activity,
	    final ThrottledExecutor throttledExecutor, T board)
    {
	super(activity, throttledExecutor);
	this.board = board;

	//
	// board view
	//
	view = new FrameLayout(activity);
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.FILL_PARENT,
		LinearLayout.LayoutParams.FILL_PARENT);
	view.setLayoutParams(layoutParams);
	// Called again whenever the drawable's bounds change, so the gradient follows the view size.
	ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
	    @Override
	    public Shader resize(int width, int height)
	    {
		// The width is halved with integer division before widening, so 481 gives 240. The
		// gradient runs vertically at that x from an eighth of the height to the bottom. With a
		// height of 800 it runs from y=100 to y=800, and CLAMP fills the area above 100 with the
		// start color.
		float half = width / 2;
		Shader shader = new LinearGradient(half, height / 8, half,
			height, 0xffe7f3f7, 0xff00b2ff, Shader.TileMode.CLAMP);
		return shader;
	    }
	};
	PaintDrawable bg = new PaintDrawable();
	bg.setShape(new RectShape());
	bg.setShaderFactory(shaderFactory);
	view.setBackgroundDrawable(bg);

	subscriptionManager = new SubscriptionManager();

	// Must run after subscriptionManager is assigned, because addBoard adds to it.
	addBoard();
    }

    protected void addBoard()
    {
	if (board != null) {
	    addOverlay(board);
	    GamePreferences preferences = getActivity().getGameApplication()
		    .getPreferences();
	    // The returned subscription is kept so that dispose can cancel the listener.
	    subscriptionManager.add(preferences
		    .subscribe(new GamePreferences.Listener() {

			@Override
			public void preferencesChanged()
			{
			    // requestLayout re-measures the board for size-related settings, and invalidate
			    // forces a redraw even when the layout does not change.
			    getBoard().requestLayout();
			    getBoard().invalidate();
			}
		    }));
	}
    }

    protected void addOverlay(View overlay)
    {
	// Each overlay fills the whole frame, so overlays stack on top of each other in the order they
	// are added.
	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.FILL_PARENT,
		FrameLayout.LayoutParams.FILL_PARENT);
	overlay.setLayoutParams(layoutParams);
	view.addView(overlay);
    }

    public T getBoard()
    {
	return board;
    }

    @Override
    public View getView()
    {
	return view;
    }

    @Override
    public void displayPreferencesChanged()
    {
	if (board != null) {
	    board.requestLayout();
	}
    }

    @Override
    public void dispose()
    {
	if (board != null) {
	    board.dispose();
	}
	subscriptionManager.cancelSubscriptions();
    }

    @Override
    protected void suspend(int gameDelayMillis)
    {
	// Assumes a non-null board, unlike the layout and preference paths.
	board.suspended(gameDelayMillis);
    }

    @Override
    public SpriteManager getSpriteManager()
    {
	return board.getSpriteManager();
    }

    @Override
    protected void doPostEndGameDialog()
    {
	// Clears the winner banner before the base class runs postEndGameDialog and resumes the
	// executor.
	getBoard().removeAnnouncement();
	super.doPostEndGameDialog();
    }

    public void showWinner(int winner)
    {
	Resources resources = getActivity().getResources();
	final String message;
	final int messageY;
	int height = getBoard().getHeight();
	// A value of -1 means a tie, 0 means the local player, and any other value indexes the
	// translated robot names. The player's message sits lower, at a fifth of the board height (160
	// on an 800-pixel board). The other messages sit at a tenth (80).
	if (winner == -1) {
	    message = resources.getString(R.string.g4a_winner_tie);
	    messageY = height / 10;
	} else if (winner == 0) {
	    String mark = resources.getString(R.string.g4a_player);
	    message = resources.getString(R.string.g4a_winner_you, mark);
	    messageY = height / 5;
	} else {
	    String mark = getActivity().getGameApplication()
		    .getTranslatedRobotNames()[winner];
	    message = resources.getString(R.string.g4a_winner_opponent, mark);
	    messageY = height / 10;
	}

	getBoard().showAnnouncement(message, Color.CYAN, messageY);
    }
}
