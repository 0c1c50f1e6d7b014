package org.fenrenex.gamestore.client;

/**
 * Loading a game from the store failed. The code is the HTTP status, 200 for an error reported
 * by the server, or -1 when the reply could not be read.
 */
public class LoadGameFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 200 does not mean success here; check the message as well.
     */
    private final int code;

    public LoadGameFailedException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
