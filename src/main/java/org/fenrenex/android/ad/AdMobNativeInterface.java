/*
 * Declares a class that has no fields, methods or behaviour.
 */
package org.fenrenex.android.ad;

public class AdMobNativeInterface {
}
