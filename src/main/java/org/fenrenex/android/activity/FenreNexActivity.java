/*
 * Base activity that caches its content view, keeps a stack of shown dialogs, forwards lifecycle
 * events to an optional scenario runner, and produces PNG screenshots. setViewer installs a
 * GameViewer and passes its view to the subclass through setGameView. Both screenshot methods
 * render the cached content view. If the scenario runner reports a current dialog, they also paint
 * that dialog's content, centered and shifted by its window offset. dialogShown and
 * dialogDismissed maintain the stack that getCurrentDialog and updateShop read.
 */
package org.fenrenex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.Stack;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.GameViewer;
import org.fenrenex.android.R;
import org.fenrenex.android.analytics.Analytics;
import org.fenrenex.android.report.ReplayActivity;
import org.fenrenex.android.report.ReportActivity;
import org.fenrenex.android.report.Screenshot;
import org.fenrenex.android.test.DroidScenarioRunner;
import org.fenrenex.android.view.AndroidGuiComponent;
import org.fenrenex.android.view.FenreNexAlertDialog;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.logging.LogLevel;

public abstract class FenreNexActivity extends Activity
{
    /**
     * Request code used when launching the report activity.
     */
    private static final int REQUEST_REPORT = 1;

    /**
     * The top is the most recently shown dialog still registered. Dismissals may remove entries
     * from the middle.
     */
    private final Stack<FenreNexDialog> dialogStack = new Stack<FenreNexDialog>();

    private View contentView;

    private Menu menu;

    private GameViewer viewer;

    public void setViewer(GameViewer viewer)
    {
	this.viewer = viewer;
	// The viewer must also implement AndroidGuiComponent, otherwise this cast throws
	// ClassCastException.
	setGameView(((AndroidGuiComponent) viewer).getView());
    }

    public GameApplication getGameApplication()
    {
	return (GameApplication) getApplication();
    }

    public GameViewer getViewer()
    {
	return viewer;
    }

    @Override
    protected void onResume()
    {
	super.onResume();
	// The runner may be null, and lifecycle events are forwarded only when one is present.
	DroidScenarioRunner runner = getGameApplication().getScenarioRunner();
	if (runner != null) {
	    runner.onResume(this);
	}
    }

    @Override
    protected void onPause()
    {
	super.onPause();
	DroidScenarioRunner runner = getGameApplication().getScenarioRunner();
	if (runner != null) {
	    runner.onPause(this);
	}
    }

    /**
     * Makes a screenshot as PNG, scaled down by the given factor.
     * 
     * @param scale
     * @return The screenshot, or null when not on the main thread or no
     *         drawing cache is available.
     */
    public Screenshot makeScreenshot(int scale)
    {
	// Returns null off the main thread, because view drawing caches belong to the UI thread.
	// drawScreenshot has no such check.
	if (Looper.myLooper() != Looper.getMainLooper()) {
	    return null;
	}
	// Only the initial capacity; the stream grows as needed.
	ByteArrayOutputStream baos = new ByteArrayOutputStream(20500);
	System.err.println("*** START SCREENSHOT");
	contentView.setDrawingCacheEnabled(true);
	Bitmap masterBitmap = contentView.getDrawingCache();
	if (masterBitmap == null) {
	    System.err.println("no screen drawing cache so no screenshot");
	    return null;
	}
	// Copies the cached bitmap because disabling the cache on the next line may release it.
	masterBitmap = Bitmap.createBitmap(masterBitmap);
	contentView.setDrawingCacheEnabled(false);
	System.err.println("*** END SCREENSHOT");
	DroidScenarioRunner runner = getGameApplication().getScenarioRunner();
	FenreNexDialog dialog = runner == null ? null : runner
		.getCurrentDialog();
	if (dialog != null) {
	    View contentView = dialog.getContentView();
	    contentView.setDrawingCacheEnabled(true);
	    Bitmap bitmap = contentView.getDrawingCache();
	    if (bitmap == null) {
		System.err.println("no dialog drawing cache so no screenshot");
		return null;
	    }
	    bitmap = Bitmap.createBitmap(bitmap);
	    contentView.setDrawingCacheEnabled(false);

	    int masterWidth = masterBitmap.getWidth();
	    int masterHeight = masterBitmap.getHeight();
	    int bitmapWidth = bitmap.getWidth();
	    int bitmapHeight = bitmap.getHeight();

	    // Copied into a mutable bitmap because a Canvas can only draw into a mutable one.
	    if (!masterBitmap.isMutable()) {
		masterBitmap = masterBitmap.copy(masterBitmap.getConfig(), true);
	    }
	    Canvas canvas = new Canvas(masterBitmap);
	    // Centers the dialog, then shifts it by its window offset. A 480x800 screen and a 400x300
	    // dialog give x=40, y=250, and zero offsets leave it there.
	    int x = (masterWidth - bitmapWidth) / 2;
	    int y = (masterHeight - bitmapHeight) / 2;

	    WindowManager.LayoutParams attributes = dialog.getWindow()
		    .getAttributes();
	    int dx = attributes.x;
	    int dy = attributes.y;

	    canvas.drawBitmap(bitmap, x + dx, y + dy, new Paint());
	}

	// Scaling uses integer division, so a scale of 2 turns 480x800 into 240x400. A scale of 0
	// would throw on division by zero.
	if (scale != 1) {
	    Bitmap scaledBitmap = Bitmap.createScaledBitmap(masterBitmap,
		    masterBitmap.getWidth() / scale, masterBitmap.getHeight()
			    / scale, true);
	    masterBitmap.recycle();
	    masterBitmap = scaledBitmap;
	}
	baos.reset();
	System.err.println("starting screenshot compression at: "
		+ System.currentTimeMillis());
	// PNG is lossless, so the encoder ignores the quality value 80.
	masterBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
	masterBitmap.recycle();
	Screenshot screenshot = new Screenshot(baos.toByteArray());
	System.err.println("compression done at: " + System.currentTimeMillis());
	return screenshot;
    }

    public Screenshot drawScreenshot(int scale)
    {
	ByteArrayOutputStream baos = new ByteArrayOutputStream(20500);
	View view = contentView;
	int width = view.getWidth();
	int height = view.getHeight();
	// Before the first layout the view has zero size, and createBitmap rejects zero dimensions.
	if (width <= 0 || height <= 0) {
	    System.err.println("no width or height yet, cannot make screenshot");
	    return null;
	}
	Bitmap bitmap = Bitmap
		.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(bitmap);

	System.err.println("*** START SCREENSHOT " + width + "x" + height);
	// Renders the view directly into a fresh bitmap instead of reading its drawing cache.
	view.draw(canvas);

	DroidScenarioRunner runner = getGameApplication().getScenarioRunner();
	FenreNexDialog dialog = runner == null ? null : runner
		.getCurrentDialog();
	if (dialog != null) {
	    System.err.println("  adding dialog!");
	    // The dialog size comes from its decor view, so centering uses the whole dialog window,
	    // while only its content view is drawn below.
	    View dialogView = dialog.getWindow().getDecorView();
	    int dialogWidth = dialogView.getWidth();
	    int dialogHeight = dialogView.getHeight();
	    int x = (width - dialogWidth) / 2;
	    int y = (height - dialogHeight) / 2;

	    WindowManager.LayoutParams attributes = dialog.getWindow()
		    .getAttributes();
	    int dx = attributes.x;
	    int dy = attributes.y;
	    x += dx;
	    y += dy;

	    System.err.println("dialog: " + dialogWidth + "x" + dialogHeight
		    + ", offset: " + attributes.x + "," + attributes.y
		    + ", pos: " + dialogView.getLeft() + ","
		    + dialogView.getTop());

	    View contentView = dialog.getContentView();
	    // Moves the origin to the dialog position so the content view draws there. Nothing else is
	    // drawn on this canvas afterwards.
	    canvas.translate(x, y);
	    contentView.draw(canvas);
	}

	System.err.println("*** END SCREENSHOT");
	if (scale != 1) {
	    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
		    bitmap.getWidth() / scale, bitmap.getHeight() / scale, true);
	    bitmap.recycle();
	    bitmap = scaledBitmap;
	}
	baos.reset();
	bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
	bitmap.recycle();
	Screenshot screenshot = new Screenshot(baos.toByteArray());
	return screenshot;
    }

    protected abstract void setGameView(View view);

    /**
     * Sets the content view for the activity. This takes care of also caching
     * it.
     */
    @Override
    public void setContentView(View view)
    {
	// Cached so the screenshot methods and getContentView can reach the root view.
	contentView = view;
	super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResId)
    {
	// Inflates the layout and routes it through the View overload so its root is cached too. With
	// a null parent, the root's XML layout params are not applied.
	View view = LayoutInflater.from(this).inflate(layoutResId, null);
	setContentView(view);
    }

    public View getContentView()
    {
	return contentView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
	// Kept for getMenu, which returns null until the options menu is first created.
	this.menu = menu;
	boolean result = super.onCreateOptionsMenu(menu);
	return result;
    }

    public Menu getMenu()
    {
	return menu;
    }

    //
    // dialog management
    //

    public FenreNexDialog getCurrentDialog()
    {
	// Returns null when no dialog is registered.
	if (dialogStack.isEmpty()) {
	    return null;
	} else {
	    return dialogStack.peek();
	}
    }

    public void dialogShown(FenreNexDialog dialog)
    {
	// Screen names shorter than three characters are not reported to analytics. The dialog is
	// pushed either way.
	if (dialog.getScreenName().length() >= 3) {
	    Analytics.screenView(dialog.getScreenName());
	}
	dialogStack.push(dialog);
    }

    public void dialogDismissed(FenreNexDialog dialog)
    {
	// Out-of-order dismissals are only logged. The dialog is still removed wherever it sits in the
	// stack.
	if (dialog != getCurrentDialog()) {
	    System.err.println("Warning, dismissed dialog: " + dialog
		    + " != top dialog: " + getCurrentDialog());
	}
	// Stack.remove drops the first equal element. A dialog that was never pushed leaves the stack
	// unchanged.
	dialogStack.remove(dialog);
    }

    public void resetDialogs()
    {
	dialogStack.clear();
    }

    public boolean isTimeMachineEnabled()
    {
	return getGameApplication().timeMachineEnabled();
    }

    public boolean isHintEnabled()
    {
	return getGameApplication().hintEnabled();
    }

    public boolean isLogEnabled(LogLevel logLevel)
    {
	return getGameApplication().getLogger().isEnabled(logLevel);
    }

    public void log(final LogLevel logLevel, final String message)
    {
	getGameApplication().getLogger().log(logLevel, message);
    }

    public void startReplayActivity()
    {
	// When there are no stored models, a one-button alert is shown instead of starting the replay
	// activity.
	if (getGameApplication().getReportManager().getModels().size() == 0) {
	    FenreNexAlertDialog dialog = new FenreNexAlertDialog(this, 1);
	    dialog.setTitle(R.string.g4a_replayDialogNoStateTitle);
	    dialog.setMessage(R.string.g4a_replayDialogNoStateMessage);
	    dialog.setButtonText(0, R.string.g4a_closeButton);
	    dialog.show();
	} else {
	    Intent replayIntent = new Intent(this, ReplayActivity.class);
	    startActivity(replayIntent);
	}
    }

    public void updateShop()
    {
	// Walks the stack from bottom to top. Only dialogs that are still showing are told that
	// product status changed.
	for (FenreNexDialog dialog : dialogStack) {
	    if (dialog.isShowing()) {
		dialog.productStatusChanged();
	    }
	}
    }

    public void showShopDialog()
    {
    }

    public void startReport()
    {
	Toast toast = Toast.makeText(this, "Generating Report...",
		Toast.LENGTH_LONG);
	toast.show();
	// Called before the report activity starts, while this activity's screen is still in front.
	getGameApplication().getReportManager().addScreenshot();
	Intent reportIntent = new Intent(this, ReportActivity.class);
	// REQUEST_REPORT lets the result be matched to this launch.
	startActivityForResult(reportIntent, REQUEST_REPORT);
    }
}
