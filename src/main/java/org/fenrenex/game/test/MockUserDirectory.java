/*
 * In-memory user directory for tests that accepts any name starting with the prefix when it is
 * paired with the fixed password. Each successful login creates a new MockPrincipal with the next
 * id and stores it in two maps, by name and by id, which the lookup methods read.
 * getValidCredentials produces such names from a static counter shared by all instances. Creation,
 * deletion, search and password change throw UnsupportedOperationException; changeEid and saveUser
 * change nothing.
 */
package org.fenrenex.game.test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.login.UserDirectory;
import org.fenrenex.login.authentication.Credentials;
import org.fenrenex.login.authentication.NamePasswordCredentials;
import org.fenrenex.login.authentication.Principal;
import org.fenrenex.login.authentication.PrincipalImpl;

public class MockUserDirectory implements UserDirectory
{

    public static final String VALID_NAME_PREFIX = "test";

    public static final String VALID_PASSWORD = "testing";

    /**
     * Static and shared by all callers, so generated names keep counting across directory
     * instances.
     */
    private static int nextId;

    /**
     * Also static: ids rise with every successful login on any instance, starting at 0.
     */
    private static int nextUserId;

    private final Map<String, Principal> usersByName = new HashMap<String, Principal>();

    private final Map<Integer, Principal> usersById = new HashMap<Integer, Principal>();

    public static NamePasswordCredentials getValidCredentials()
    {
        // For example, the first two calls give the names test-0 and test-1, both with the valid
        // password.
        return new NamePasswordCredentials(VALID_NAME_PREFIX + '-' + nextId++, VALID_PASSWORD);
    }

    public Principal authenticateUser(Credentials credentials)
    {
        if (credentials instanceof NamePasswordCredentials)
        {
            final NamePasswordCredentials nameCredentials = (NamePasswordCredentials) credentials;
            // A login is successful if the name starts with VALID_NAME_PREFIX and the
            // password is VALID_PASSWORD
            if (nameCredentials.getName().startsWith(VALID_NAME_PREFIX)
                    && nameCredentials.getPassword().equals(VALID_PASSWORD))
            {
                // Logging in with the same name twice makes a new principal with a new id; the
                // name map keeps only the newer principal, while the id map keeps both.
                final Principal user = new MockPrincipal(nameCredentials.getName(), nextUserId++);
                usersByName.put(user.getUserName(), user);
                usersById.put(user.getUserId(), user);
                return user;
            }
            // A wrong prefix or password returns null rather than throwing.
            return null;
        }
        // Any credentials other than NamePasswordCredentials are never accepted.
        return null;
    }

    @Override
    public Principal createUser(Credentials credentials)
    {
    	throw new UnsupportedOperationException();
    }

    @Override
    public Principal getUser(String name)
    {
    	return usersByName.get(name);
    }

    @Override
    public Principal getUserByAnyName(String name)
    {
    	// Same exact-name lookup as getUser, with no alias handling.
    	return getUser(name);
    }

    @Override
    public Principal getUser(int userId)
    {
    	return usersById.get(userId);
    }

    @Override
    public String getUserName(int userId)
    {
    	// An unknown id makes getUser return null, so this throws NullPointerException.
    	return getUser(userId).getUserName();
    }

    @Override
    public List<Principal> findUsers(String searchString, List<Object> groupIds)
    {
    	throw new UnsupportedOperationException();
    }

    @Override
    public void changePassword(PrincipalImpl user, String password)
    {
    	throw new UnsupportedOperationException();
    }

    @Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MockUserDirectory[");
		boolean first = true;
		// Entries appear in the HashMap's iteration order, not login order, e.g.
		// MockUserDirectory[test-0=0,test-1=1].
		for (final String name : usersByName.keySet())
		{
			if (first)
				first = false;
			else
				sb.append(',');
			final Principal user = usersByName.get(name);
			sb.append(name);
			sb.append("=");
			sb.append(user.getUserId());
		}
		return sb.append("]").toString();
	}

	@Override
	public Principal getUserByEid(String eid)
	{
		// Treats the eid as a user name.
		return usersByName.get(eid);
	}

	@Override
	public void deleteUser(Principal user)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean changeEid(Principal principal, String eid)
	{
		// Always returns false and leaves both maps unchanged.
		return false;
	}

	@Override
	public void saveUser(Principal principal)
	{
	}

}
