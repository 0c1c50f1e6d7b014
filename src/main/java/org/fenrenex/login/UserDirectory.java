package org.fenrenex.login;

import java.util.List;

import org.fenrenex.login.authentication.Credentials;
import org.fenrenex.login.authentication.Principal;
import org.fenrenex.login.authentication.PrincipalImpl;

/**
 * Interface for a user directory. A user directory is responsible for storing
 * [user,password] pairs and a [user, role] mapping.
 */
public interface UserDirectory {

    /**
     * Change the email if allowed.
     */
    boolean changeEid(Principal user, String eid);

    /**
     * Change the password if allowed.
     */
    void changePassword(PrincipalImpl user, String password);

    /**
     * Creates a user from the given credentials and returns the new principal.
     */
    Principal createUser(Credentials credentials);

    /**
     * Deletes a user.
     * 
     * @param user the user to delete
     */
    void deleteUser(Principal user);

    /**
     * Returns the users matching the given email; the options list is passed through to the
     * implementation unchanged.
     */
    List<Principal> findUsers(String email, List<Object> options);

    /**
     * Checks if a user has the specified credentials.
     * 
     * @param credentials the credentials to check
     * @return a user principal if the user exists with the given password, null otherwise
     */
    Principal authenticateUser(Credentials credentials);

    /**
     * Look up the User by id.
     */
    Principal getUser(int userId);

    /**
     * Look up the User by name.
     */
    Principal getUser(String name);

    /**
     * Look up the User by any name.
     */
    Principal getUserByAnyName(String any);

    /**
     * Look up the User by eid.
     */
    Principal getUserByEid(String eid);

    /**
     * Returns the user name for a user id.
     */
    String getUserName(int id);

    /**
     * Persists changes made to an existing principal.
     */
    void saveUser(Principal user);
}
