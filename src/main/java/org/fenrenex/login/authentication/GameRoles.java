/*
 * Defines the five built-in game roles as shared constants and hands out a single RoleManager that
 * is filled with them on first request, which is how PrincipalImpl.parsePrincipal turns stored
 * role names back into these role objects.
 */
package org.fenrenex.login.authentication;

public class GameRoles {

    public final static Role PLAYER = new RoleImpl("Player");

    public final static Role ONLINE = new RoleImpl("Online");

    public final static Role TESTER = new RoleImpl("Tester");

    public final static Role DEVELOPER = new RoleImpl("Developer");

    public final static Role ADMIN = new RoleImpl("Admin");

    public static RoleManager getRoleManagerInstance() {
        // lazily created, not synchronized
        if (roleManager == null) {
            roleManager = new RoleManager();
            roleManager.addRole(PLAYER);
            roleManager.addRole(ONLINE);
            roleManager.addRole(TESTER);
            roleManager.addRole(DEVELOPER);
            roleManager.addRole(ADMIN);
        }
        return roleManager;
    }

    /**
     * Stays null until the first getRoleManagerInstance call; every later call returns that same
     * filled instance.
     */
    private static RoleManager roleManager;
}
