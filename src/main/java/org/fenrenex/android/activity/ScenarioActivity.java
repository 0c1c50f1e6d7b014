/*
 * Reads intent extras to pick a game scenario, runs it on a background thread, and reports the
 * outcome through the activity result and an optional marker file. Before the scenario starts,
 * prepareScreenshots parses a comma-separated screenshot spec, registers captures with the
 * AndroidExecutor and keeps an end capture aside. The same executor goes to the scenario context
 * and the viewer factory. The background thread queues the end capture and the finishing task on
 * it before calling runEvents. patternToFile names each capture file from per-mark and overall
 * counters held in the activity.
 */
package org.fenrenex.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.fenrenex.android.util.AndroidExecutor;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.test.GameScenario;
import org.fenrenex.game.test.ScenarioContext;

/**
 * Runs a game scenario and optionally takes screenshots while it plays.
 *
 */
public class ScenarioActivity extends FenreNexActivity {

    /**
     * Intent extra naming the GameScenario class to instantiate by reflection.
     */
    public static final String KEY_SCENARIO = "SCENARIO";

    /**
     * Extra holding a numeric index as a string, read only when KEY_SCENARIO is absent.
     */
    public static final String KEY_SCENARIO_INDEX = "SCENARIO_INDEX";

    /**
     * Extra holding the screenshot file-name pattern, in which patternToFile replaces {mark},
     * {count} and {total}.
     */
    public static final String KEY_SCREENSHOT_FILE = "SCREENSHOT";

    /**
     * Extra with the path of a file that receives the result text once the scenario ends.
     */
    public static final String KEY_TOUCH_WHEN_DONE = "DONE";

    public static final String KEY_RESULT = "RESULT";

    /**
     * Extra that must equal exactly "true" for the activity to set its result and finish.
     */
    public static final String KEY_FINISH_WHEN_DONE = "FINISH";

    /**
     * Comma-separated screenshot marks; prepareScreenshots explains the prefixes.
     */
    public static final String KEY_SCREENSHOT_WHEN = "WHEN";

    static final public int REQUEST_RUN_SCENARIO = 1;

    /**
     * Set when testScenario returns normally; RESULT_FAILED is set when it throws an Exception or
     * AssertionError.
     */
    static final public int RESULT_SUCCESS = 1;

    static final public int RESULT_FAILED = 2;

    /**
     * Screenshots taken so far per mark, feeding {count}.
     */
    private final Map<String,Integer> markCounts = new HashMap<String,Integer>();

    /**
     * Screenshots taken so far across all marks, feeding {total}; starts at zero.
     */
    private int totalCount;

    /**
     * View captured by makeScreenshot, stored by setGameView.
     */
    private View contentView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before a content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AndroidExecutor executor = new AndroidExecutor();
        Runnable postScenario = prepareScreenshots(executor);
        runScenario(executor, postScenario);
    }

    /**
     * Returns the Runnable to run after the scenario, or null. Without a WHEN extra only one end
     * capture is made. Otherwise each token is scheduled on the executor under its name: '<'
     * passes the capture as the first runnable, '>' as the second, '^' as both, and 'end' is kept
     * for afterwards. For example, "<move, end" schedules "move" with the capture first and
     * returns the end capture.
     */
    private Runnable prepareScreenshots(ThrottledExecutor executor) {
        final Intent intent = getIntent();
        final String screenshotFile = intent.getStringExtra(KEY_SCREENSHOT_FILE);
        final String screenshotWhen = intent.getStringExtra(KEY_SCREENSHOT_WHEN);
        Runnable postScenario = null;
        if (screenshotFile != null) {
            // we should take only final screenshot
            if (screenshotWhen == null) {
                return new Runnable() {
                    public void run() {
                        makeScreenshot(patternToFile(screenshotFile, "end"));
                    }
                };
            }
            StringTokenizer st = new StringTokenizer(screenshotWhen, ",");
            while (st.hasMoreTokens()) {
                // Surrounding spaces are trimmed, so "a, end" still matches end.
                final String token = st.nextToken().trim();
                Runnable screenshot = new Runnable() {
                    public void run() {
                        makeScreenshot(patternToFile(screenshotFile, token));
                    }
                };
                // If end appears more than once, the last capture built replaces the earlier ones.
                if (token.equals("end")) {
                    postScenario = screenshot;
                } else {
                    char firstChar = token.charAt(0);
                    if (firstChar == '<') {
                        executor.schedule(token.substring(1), screenshot, null);
                    } else if (firstChar == '>') {
                        executor.schedule(token.substring(1), null, screenshot);
                    } else if (firstChar == '^') {
                        executor.schedule(token.substring(1), screenshot, screenshot);
                    } else {
                        // A token with no prefix is scheduled as with '>'.
                        executor.schedule(token, null, screenshot);
                    }
                }
            }
        }
        return postScenario;
    }

    /**
     * Resolves the scenario by class name through reflection, which needs a public no-argument
     * constructor, or else by index. Reflection failures are rethrown unchecked, so onCreate fails
     * with them.
     */
    private void runScenario(ThrottledExecutor executor, Runnable postScenario) {
        final Intent intent = getIntent();
        final String scenarioName = intent.getStringExtra(KEY_SCENARIO);
        final String touchFileWhenDone = intent.getStringExtra(KEY_TOUCH_WHEN_DONE);
        final GameScenario scenario;
        if (scenarioName != null) {
            try {
                scenario = (GameScenario) Class.forName(scenarioName).newInstance();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        } else {
            String index = intent.getStringExtra(KEY_SCENARIO_INDEX);
            if (index == null) {
                throw new RuntimeException("NO SCENARIO SPECIFIED");
            }
            scenario = Collections.<GameScenario>emptyList().get(Integer.parseInt(index));
        }
        // Any other value, null included, leaves the activity open after the scenario.
        final boolean finishWhenDone = "true".equals(intent.getStringExtra(KEY_FINISH_WHEN_DONE));
        System.err.println("finishWhenDone: " + finishWhenDone);
        runScenario(executor, postScenario, touchFileWhenDone, finishWhenDone, scenario);
    }

    /**
     * The context is wired before the thread starts, so the scenario sees the viewer factory and
     * executor from its first step. The thread times testScenario and maps the outcome to a result
     * code and message.
     */
    private void runScenario(final ThrottledExecutor executor, final Runnable postScenario, final String touchFileWhenDone, final boolean finishWhenDone,
            final GameScenario scenario) {
        updateContext(scenario.getContext(), executor);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                int resultCode = 0;
                long start = System.currentTimeMillis();
                System.err.println("Running: " + scenario.getName());
                try {
                    scenario.testScenario();
                    long end = System.currentTimeMillis();
                    result = "Scenario finished in " + (end - start) + " ms.";
                    resultCode = RESULT_SUCCESS;
                } catch (Exception | AssertionError e) {
                    System.err.println("EXCEPTION IN SCENARIO:");
                    e.printStackTrace();
                    result = "Scenario failed in " + (System.currentTimeMillis() - start) + "ms.:" + e.getMessage();
                    resultCode = RESULT_FAILED;
                }
                System.err.println(result);
                // Queued ahead of the finishing task below.
                if (postScenario != null) {
                    executor.execute(postScenario);
                }
                // let final actions happen (screenshot)
                final String finalName = result;
                final int finalResultCode = resultCode;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (finishWhenDone) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra(KEY_RESULT, finalName);
                            setResult(finalResultCode, resultIntent);
                            finish();
                        }
                        // The file gets the result text and a line break, after its parent
                        // directories are created.
                        if (touchFileWhenDone != null) {
                            File touch = new File(touchFileWhenDone);
                            touch.getParentFile().mkdirs();
                            try {
                                PrintWriter out = new PrintWriter(touch);
                                out.println(finalName);
                                out.close();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                });
                executor.runEvents();
            }
        }).start();
    }

    private void updateContext(ScenarioContext context, ThrottledExecutor executor) {
        context.setViewerFactory(getGameApplication().createViewerFactory(
                this, executor));
        context.setExecutor(executor);
    }

    /**
     * The drawing cache is copied into a new Bitmap before the cache is disabled, because
     * disabling it can release the cached bitmap. The copy is written as PNG, and file errors
     * become unchecked exceptions.
     */
    void makeScreenshot(String fileName) {
        File screenshot = new File(fileName);
        screenshot.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(screenshot);
            contentView.setDrawingCacheEnabled(true);
            Bitmap biW = Bitmap.createBitmap(contentView.getDrawingCache());
            contentView.setDrawingCacheEnabled(false);
            biW.compress(CompressFormat.PNG, 60, out);
            out.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps the view so makeScreenshot can capture it.
     */
    @Override
    protected void setGameView(View contentView) {
        super.setContentView(contentView);
        this.contentView = contentView;
    }

    /**
     * Raises the count for mark, then substitutes the mark, that count (starting at 1) and the
     * number of earlier captures (starting at 0). With pattern "s/{mark}-{count}-{total}.png",
     * calls for "a", "a", "end" give s/a-1-0.png, s/a-2-1.png and s/end-1-2.png.
     */
    String patternToFile(final String pattern, String mark) {
        Integer markCountNow = markCounts.get(mark);
        int markCount;
        if (markCountNow == null) {
            markCount = 0;
        } else {
            markCount = markCountNow;
        }
        markCount++;
        markCounts.put(mark, markCount);
        String result = pattern.replace("{mark}", mark).replace("{count}", String.valueOf(markCount));
        result = result.replace("{total}", String.valueOf(totalCount));
        totalCount++;
        return result;
    }

}
