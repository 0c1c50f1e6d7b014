/*
 * Unchecked exception whose message embeds the rejected CardSpot's string form.
 */
package org.fenrenex.card;

public class IllegalCardSpotException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IllegalCardSpotException(CardSpot cs) {
        super("Illegal spot: " + cs);
    }

}
