package org.fenrenex.login.authentication;

/**
 * A role is just an object with a name.
 */
public interface Role {

    /**
     * Returns the name of the role.
     */
    String getName();

}
