/*
 * Creates each typeface from the asset fonts/NAME.ttf on first request and keeps it in a static
 * map, so later calls with the same name return the same object.
 */
package org.fenrenex.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from assets/fonts/NAME.ttf once per process.
 */
public class TypefaceCache {

    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /**
     * synchronized keeps concurrent first requests from racing on the shared map.
     */
    public static synchronized Typeface getTypeface(Context context, String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            // Entries are never removed, so a loaded font stays for the life of the process.
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
