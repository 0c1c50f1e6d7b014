/*
 * Fixed-identity Principal for tests: a name that serves as both user name and display name, plus
 * a numeric id. Equality and hashing combine both fields, so two instances match only when name
 * and id are both equal. Every role check succeeds.
 */
package org.fenrenex.game.test;

import java.io.Serializable;

import org.fenrenex.login.authentication.Principal;
import org.fenrenex.login.authentication.Role;

public class MockPrincipal implements Principal, Serializable
{

    private static final long serialVersionUID = 7308492570372225109L;

    private final String name;

    private final int userId;

    public MockPrincipal(final String name, final int userId)
    {
        this.name = name;
        this.userId = userId;
    }

    public String getUserName()
    {
        return name;
    }

    @Override
    public String getDisplayName()
    {
        return name;
    }

    public int getUserId()
    {
        return userId;
    }

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier combination, where a null name contributes 0, e.g. a null
        // name with id 5 gives 31*(31*1+0)+5 = 966.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + userId;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so a subclass instance never equals a MockPrincipal, even with
        // the same fields.
        if (getClass() != obj.getClass())
            return false;
        final MockPrincipal other = (MockPrincipal) obj;
        // Two null names count as equal.
        if (name == null)
        {
            if (other.name != null)
                return false;
        }
        else if (!name.equals(other.name))
            return false;
        if (userId != other.userId)
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("MockPrincipal[");
        builder.append("name=");
        builder.append(name);
        builder.append(",");
        builder.append("userId=");
        builder.append(userId);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public boolean isUserInRole(Role role) {
        // Grants every role, whatever the argument.
        return true;
    }

}
