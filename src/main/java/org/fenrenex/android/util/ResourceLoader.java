package org.fenrenex.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Looks up resources by name in the context's package and converts dip to pixels.
 */
public class ResourceLoader {

    private final Context context;

    public ResourceLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 when there is no such resource.
     */
    public int getResourceId(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public String getString(String name) {
        // A missing name gives id 0, for which Context.getString throws
        // Resources.NotFoundException.
        return context.getString(getResourceId("string", name));
    }

    public String getString(String name, Object... args) {
        return context.getString(getResourceId("string", name), args);
    }

    /**
     * Returns null when there is no drawable with this name.
     */
    public Bitmap getBitmap(String name) {
        int id = getResourceId("drawable", name);
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    public Drawable getDrawable(int id) {
        return context.getDrawable(id);
    }

    public int getPixels(int dip) {
        return getPixels(context.getResources(), dip);
    }

    public static int getPixels(Resources resources, int dip) {
        // Rounds to the nearest pixel. 50 dip at density 1.5 gives 75, and 3 dip gives 4.5 + 0.5 =
        // 5.
        return (int) (dip * resources.getDisplayMetrics().density + 0.5f);
    }

    public static float getPixels(float dip, int densityDpi) {
        // No rounding here. DENSITY_DEFAULT is 160, so 10 dip at 480 dpi gives 30.0.
        return dip * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
