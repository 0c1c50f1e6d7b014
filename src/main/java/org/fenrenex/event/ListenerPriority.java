/*
 * Runtime-visible annotation on a type, carrying one integer priority, read through value().
 */
package org.fenrenex.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ListenerPriority
{
    int value();
}
