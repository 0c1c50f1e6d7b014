/*
 * Marks a method with a PlayState, retained at runtime so code can find such methods by
 * reflection.
 */
package org.fenrenex.android.play;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnEnter {
	PlayState value();
}
