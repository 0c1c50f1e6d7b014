package org.fenrenex.login.authentication;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Role Manager object manages which object is a member of what role. It is possible to have both positive and
 * negative group memberships. Positive group memberships mean that the user is granted a set of roles. Negative
 * group memberships mean that a set of roles is revoked from the object.
 */
public class RoleManager {

    /**
     * All known roles.
     */
    private final Map<String, Role> roles = new HashMap<String, Role>();

    /**
     * Group memberships used to grant a certain set of roles to a user.
     */
    private final Map<String, Set<Role>> positiveGroupRoles = new HashMap<String, Set<Role>>();

    /**
     * Group memberships used to revoke a certain set of roles from a user.
     */
    private final Map<String, Set<Role>> negativeGroupRoles = new HashMap<String, Set<Role>>();

    public void addRole(Role role) {
        roles.put(role.getName(), role);
    }

    public Role getRole(String name) {
        return roles.get(name);
    }

    public void addPositiveRoles(String group, Role... groupRoles) {
        addGroupRoles(positiveGroupRoles, group, Arrays.asList(groupRoles));
    }

    public void addNegativeRoles(String group, Role... groupRoles) {
        addGroupRoles(negativeGroupRoles, group, Arrays.asList(groupRoles));
    }

    /**
     * Creates the group's set on first use; repeated roles are merged as set entries.
     */
    private void addGroupRoles(Map<String, Set<Role>> map, String group, Collection<Role> groupRoles) {
        Set<Role> allGroupRoles = map.get(group);
        if (allGroupRoles == null) {
            allGroupRoles = new HashSet<Role>();
            map.put(group, allGroupRoles);
        }
        allGroupRoles.addAll(groupRoles);
    }

    /**
     * Grants from all groups are applied before revocations, so a negative role wins over any
     * positive one for the same role.
     */
    public void updateRoles(Set<Role> roles, Set<String> groups) {
        for (String group : groups) {
            final Set<Role> positiveRoles = positiveGroupRoles.get(group);
            if (positiveRoles != null) {
                roles.addAll(positiveRoles);
            }
        }
        for (String group : groups) {
            final Set<Role> negativeRoles = negativeGroupRoles.get(group);
            if (negativeRoles != null) {
                roles.removeAll(negativeRoles);
            }
        }
    }
}
