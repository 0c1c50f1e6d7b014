/*
 * Draws a fixed path with a fill paint and then a stroke paint at a given offset, reporting its
 * intrinsic size from the path's bounds.
 */
package org.fenrenex.android.paintable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class PathPaintable extends AbstractPaintable {

    public static final Paint PAINT = new Paint();

    private final Path path;

    private final RectF bounds;

    private final Paint fillPaint, strokePaint;

    public PathPaintable(Path path, Paint fillPaint, Paint strokePaint) {
        this.path = path;
        this.fillPaint = fillPaint;
        this.strokePaint = strokePaint;
        this.bounds = new RectF();
        // Bounds are measured once here, so later changes to the path do not change the reported
        // size.
        path.computeBounds(bounds, true);
    }

    @Override
    public void paint(Canvas canvas, int left, int top, int alpha) {
        
        // The canvas is translated to the position, so the shared path stays as it is. The paints
        // are mutated by the alpha.
        canvas.translate(left, top);
        fillPaint.setAlpha(alpha);
        canvas.drawPath(path, fillPaint);
        strokePaint.setAlpha(alpha);
        canvas.drawPath(path, strokePaint);
        canvas.translate(-left, -top);
    }

    @Override
    public int getIntrinsicHeight() {
        // Uses bottom and right rather than height and width, so the size counts from the origin:
        // a path spanning x from 10 to 50 reports width 50.
        return (int) bounds.bottom;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) bounds.right;
    }
}
