/*
 * A custom view around a SpriteManager that shares the game's throttled executor. The manager's
 * render requests become invalidations, its tooltips become toasts, and touches go straight to it.
 * The board also manages a single top-most announcement sprite, builds the active-player pointer,
 * and can pause the executor for a set time.
 */
package org.fenrenex.android.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.paintable.PathPaintable;
import org.fenrenex.android.sprite.PaintableSprite;
import org.fenrenex.android.sprite.Sprite;
import org.fenrenex.android.sprite.SpriteListener;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.sprite.TextSprite;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.execute.ThrottledExecutor;

/**
 * View that draws the sprites of its sprite manager and hands touches to it. Each frame the
 * manager asks for is drawn, so animations advance and release the executor they paused.
 */
public class GameBoard extends View implements OnDrawListenerEnabled {

	private final FenreNexActivity activity;

	private final ThrottledExecutor executor;

	private final SpriteManager spriteManager;

	private TextSprite announcement;

	private OnDrawListener onDrawListener;

	public GameBoard(FenreNexActivity activity, ThrottledExecutor executor) {
		super(activity);
		this.activity = activity;
		this.executor = executor;
		// The sprite manager gets the same executor that suspended pauses and resumes.
		this.spriteManager = new SpriteManager(executor);
		spriteManager.subscribeSpriteListener(new SpriteListener() {

			@Override
			public void renderRequested() {
				// postInvalidate is used because render requests may come from threads other than
				// the UI thread.
				postInvalidate();
			}

			@Override
			public void showTooltip(Tooltip tooltip) {
				GameBoard.this.showTooltip(tooltip);
			}

			// The board ignores the drag and click callbacks; only rendering and tooltips matter
			// here.
			@Override
			public void dragAborted(Sprite sprite) {
			}

			@Override
			public void dragStarted(Sprite sprite) {
			}

			@Override
			public void dragged(Sprite sprite, int x, int y) {
			}

			@Override
			public void dragDone(Sprite sprite) {
			}

			@Override
			public void spriteClicked(Sprite sprite) {
			}
		});
	}

	public FenreNexActivity getActivity() {
		return activity;
	}

	public SpriteManager getSpriteManager() {
		return spriteManager;
	}

	public GamePreferences getPreferences() {
		return activity.getGameApplication().getPreferences();
	}

	/**
	 * The active-player arrow: a triangle pointing up, so a rotation of 90 points it right. It
	 * stays hidden until a player is made active.
	 */
	protected PaintableSprite createPointerSprite() {
		float dp = getResources().getDisplayMetrics().density;
		float w = 16 * dp;
		float h = 20 * dp;
		Path path = new Path();
		// With w = 16 dip and h = 20 dip at a density of 2, the apex is at (16, 0) and the base
		// runs from (32, 40) to (0, 40) in pixels.
		path.moveTo(w / 2, 0);
		path.lineTo(w, h);
		path.lineTo(0, h);
		path.close();
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setColor(Color.YELLOW);
		Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(dp);
		stroke.setColor(Color.BLACK);
		PaintableSprite sprite = new PaintableSprite(new PathPaintable(path, fill, stroke));
		// Disabled until a player is made active.
		sprite.setEnabled(false);
		return sprite;
	}

	/**
	 * Shows big text centred across the board, its top at y, until removeAnnouncement.
	 */
	public void showAnnouncement(String text, int color, int y) {
		// Any earlier announcement is removed first, so at most one is on the board.
		removeAnnouncement();
		announcement = new TextSprite(getResources().getDisplayMetrics().densityDpi, Paint.Align.CENTER);
		// Integer division: on a 1400 by 800 board, min(100, 100) gives a size of 100.
		announcement.setTextSize(Math.min(getWidth() / 14, getHeight() / 8));
		announcement.setText(text);
		announcement.setTextColor(color);
		// The largest possible depth keeps the announcement above every other sprite.
		announcement.setDepth(Integer.MAX_VALUE);
		// With centre alignment, half the width places the text's middle at the board's middle.
		announcement.move(getWidth() / 2, y);
		spriteManager.addSprite(announcement);
		invalidate();
	}

	public void removeAnnouncement() {
		if (announcement != null) {
			spriteManager.removeSprite(announcement);
			announcement = null;
			invalidate();
		}
	}

	/**
	 * Holds back the executor's queued work for the given time.
	 */
	public void suspended(int millis) {
		// Resuming is posted to the main looper after millis milliseconds, so the executor resumes
		// on the main thread whatever thread called this.
		executor.pause();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				executor.resume();
			}
		}, millis);
	}

	public void dispose() {
		spriteManager.dispose();
	}

	public void showTooltip(Tooltip tooltip) {
		Toast.makeText(activity, activity.getString(tooltip.getTitle()) + "\n"
				+ activity.getString(tooltip.getContent()), Toast.LENGTH_LONG).show();
	}

	@Override
	public void setOnDrawListener(OnDrawListener listener) {
		this.onDrawListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The listener runs after the frame is drawn, so it sees the finished frame.
		spriteManager.drawFrame(canvas);
		if (onDrawListener != null) {
			onDrawListener.onDraw(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The sprite manager's answer decides whether the touch counts as consumed.
		return spriteManager.onTouchEvent(event);
	}
}
