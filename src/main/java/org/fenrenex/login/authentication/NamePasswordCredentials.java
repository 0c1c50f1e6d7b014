/*
 * Holds an immutable name and password pair used as login Credentials, with value equality over
 * both fields.
 */
package org.fenrenex.login.authentication;

import java.io.Serializable;

public class NamePasswordCredentials implements Credentials, Serializable, Cloneable {

    /**
     * Generated key.
     */
    private static final long serialVersionUID = 5904306413732588841L;

    private final String name;

    private final String password;

    public NamePasswordCredentials(String name, String password) {
        this.name = name;
        this.password = password;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(Object object) {
        // The exact class check means no subclass instance ever equals this one, which keeps
        // equals symmetric.
        if (object == null || object.getClass() != NamePasswordCredentials.class) {
            return false;
        }
        NamePasswordCredentials cred = (NamePasswordCredentials) object;
        if (!cred.name.equals(name)) {
            return false;
        }
        if (!cred.password.equals(password)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Addition binds tighter than the shift, so this is (name hash + password hash) << 7; for
        // example, hashes 1 and 2 give 3 << 7 = 384.
        return name.hashCode() + password.hashCode() << 7;
    }

    @Override
    public String toString() {
        return "NamePasswordCredentials[name=" + name + ",password=" + password + "]";
    }
}
