package org.fenrenex.login.authentication;

/**
 * Something that identifies a subject by name; implementations add the secret to check.
 */
public interface Credentials {

    /**
     * Returns the subject name.
     */
    String getName();
}
