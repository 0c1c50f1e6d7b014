package org.fenrenex.android.test;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

/**
 * Runs the main looper while a scenario thread plays: each pass lets time pass on the looper,
 * draws the window as the screen would (Robolectric draws nothing itself, and the boards animate
 * in onDraw), and sleeps a little so the scenario thread can act. Its users instrument the sprite
 * package, so the animations' System.currentTimeMillis follows the looper's clock.
 */
final class Frames {

    static void runUntil(Activity activity, BooleanSupplier done) throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            window.draw(canvas);
            Thread.sleep(1);
        }
    }
}
