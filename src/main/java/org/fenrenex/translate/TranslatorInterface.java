package org.fenrenex.translate;

/**
 * Marks an interface whose String methods return translated texts.
 */
public interface TranslatorInterface {
}
