package org.fenrenex.login;

import org.fenrenex.login.authentication.Principal;
import org.fenrenex.login.authentication.Role;

/**
 * Role-based overlay over a UserDirectory.
 */
public interface RoleBasedUserDirectory extends UserDirectory {

    /**
     * Grant a role to a user.
     * 
     * @param user existing user
     * @param role a new role for the user
     */
    void grantRole(Principal user, Role role);

    /**
     * Revoke a role from a user.
     * 
     * @param user existing user
     * @param role existing role for the user
     */
    void revokeRole(Principal user, Role role);

    /**
     * Update Principal with following information:
     * <ul>
     * <li>role memberships
     * </ul>
     * 
     * @param principal the principal to update
     */
    void updatePrincipalForLogin(Principal principal);

}
