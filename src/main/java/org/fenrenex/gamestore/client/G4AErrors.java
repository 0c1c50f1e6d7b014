/*
 * Groups error codes as string constants, each a key beginning with g4a_, split into general
 * errors and errors in server access.
 */
package org.fenrenex.gamestore.client;

/**
 * Error codes of the game store client.
 *
 */
public interface G4AErrors
{
    //-------------------------------------------------------
    // General errors
    //-------------------------------------------------------

    public static final String OLD_CLIENT_VERSION = "g4a_oldClientVersion";

    /**
     * A separate key from OLD_CLIENT_VERSION, so callers can tell the two cases apart.
     */
    public static final String NEW_CLIENT_VERSION = "g4a_newClientVersion";

    public static final String INVALID_CREDENTIALS = "g4a_invalidCredentials";

    public static final String BANNED = "g4a_banned";

    //-------------------------------------------------------
    // Errors in server access
    //-------------------------------------------------------
    public static final String UNAUTHORIZED_ACCESS = "g4a_unauthorizedAccess";

    public static final String GAME_NOT_FOUND = "g4a_gameNotFound";
}
