package org.fenrenex.login.authentication;

/**
 * Interface for an object that encrypts a password.
 */
public interface Encrypter {

    /**
     * Returns the encrypted form of a plain-text password.
     */
    String encrypt(final String pwdPlainText);
}
