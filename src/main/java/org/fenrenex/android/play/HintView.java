/*
 * A linear layout that paints a hint overlay through an optional HintVisualizer, repainting
 * whenever the visualizer is set or cleared. Static helpers draw arrows, circles around
 * rectangles, and rounded rectangles with one common stroke style, for visualizers to call from
 * their own onDraw.
 */
package org.fenrenex.android.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.LinearLayout;

import org.fenrenex.android.util.ResourceLoader;

public class HintView extends LinearLayout
{
    private HintVisualizer hintVisualizer;

    public HintView(Context context)
    {
        super(context);

        // ViewGroups skip onDraw by default. Without this call, the visualizer would never be
        // invoked.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Child views are drawn after onDraw, so the hint appears beneath them.
        if (hintVisualizer != null)
            hintVisualizer.onDraw(canvas);
    }

    public void setHintVisualizer(HintVisualizer hintVisualizer)
    {
        this.hintVisualizer = hintVisualizer;
        invalidate();
    }

    public void clear()
    {
        this.hintVisualizer = null;
        invalidate();
    }

    private static Paint getHintPaint(Context ctx, Canvas canvas)
    {
        // A new stroke-only paint is built on every call. Round caps smooth the ends of the arrow
        // strokes.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xCCFF6666);
        paint.setStrokeWidth(ResourceLoader.getPixels(ctx.getResources(), 5));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public static void drawArrow(Context ctx, Canvas canvas, Point start, Point stop)
    {
        Paint paint = getHintPaint(ctx, canvas);

        double deltaX = (double)(stop.x - start.x);
        double deltaY = (double)(stop.y - start.y);
        // Direction of the shaft in radians. The head strokes are measured from its reverse.
        double rotatedPI = Math.atan2(deltaY, deltaX);

        canvas.drawLine(start.x, start.y, stop.x, stop.y, paint);

        // arrow head: two strokes at +/- 30 degrees from the reversed direction
        double len = (double) ResourceLoader.getPixels(ctx.getResources(), 20);
        // Example: from (0,0) to (100,0) the direction is 0, so this stroke starts at (100 −
        // 0.87·len, 0.5·len) and the second at (100 − 0.87·len, −0.5·len).
        double angle1 = rotatedPI + Math.PI - 0.5235987755982988d;
        double x1 = stop.x + len * Math.cos(angle1);
        double y1 = stop.y + len * Math.sin(angle1);
        canvas.drawLine((int) x1, (int) y1, stop.x, stop.y, paint);

        double angle2 = rotatedPI + Math.PI + 0.5235987755982988d;
        double x2 = stop.x + (len * Math.cos(angle2));
        double y2 = stop.y + (len * Math.sin(angle2));
        canvas.drawLine((int) x2, (int) y2, stop.x, stop.y, paint);
    }

    public static void drawCircle(Context ctx, Canvas canvas, Rect rect)
    {
        float x = rect.exactCenterX();
        float y = rect.exactCenterY();

        int w = rect.width();
        int h = rect.height();
        // The radius is half the diagonal, so the circle passes through the rectangle's corners. A
        // 30 by 40 rectangle gives r = 25.
        float r = (float) Math.sqrt(w * w + h * h) / 2.f;
        canvas.drawCircle(x, y, r, getHintPaint(ctx, canvas));
    }

    public static void drawRectangle(Context ctx, Canvas canvas, Rect rect)
    {
        // A corner radius of 4, converted using the canvas density.
        float arcSizePx = ResourceLoader.getPixels(4.0f, canvas.getDensity());

        canvas.drawRoundRect(new RectF(rect.left, rect.top, rect.right, rect.bottom),
            arcSizePx, arcSizePx, getHintPaint(ctx, canvas));
    }
}
