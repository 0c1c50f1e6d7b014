package org.fenrenex.gamestore.client;

/**
 * Loading a new match from the store failed.
 */
public class LoadMatchFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public LoadMatchFailedException(String message, int code) {
        super(message);
    }
}
