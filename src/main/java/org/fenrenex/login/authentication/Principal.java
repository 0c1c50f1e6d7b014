package org.fenrenex.login.authentication;

/**
 * An authenticated user as seen by the rest of the system.
 */
public interface Principal {

    /**
     * Return the user id as an integer.
     */
    int getUserId();

    /**
     * The unique name for the user.
     */
    String getUserName();

    /**
     * Returns the display name for the user.
     */
    String getDisplayName();

    /**
     * Checks if a user is in the specified role.
     */
    boolean isUserInRole(Role role);

}
