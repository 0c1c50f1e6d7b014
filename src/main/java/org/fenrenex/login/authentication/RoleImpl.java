package org.fenrenex.login.authentication;

import java.io.Serializable;

/**
 * A role identified by its name; two roles with the same name are equal.
 */
public class RoleImpl implements Role, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public RoleImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // name must be non-null. A subclass with the same name is equal, but other Role
        // implementations never are.
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RoleImpl && name.equals(((RoleImpl) obj).name);
    }

    @Override
    public String toString() {
        return name;
    }
}
