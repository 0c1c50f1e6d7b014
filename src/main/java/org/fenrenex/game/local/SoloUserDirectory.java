/*
 * Serves a single local user from a map keyed by that user's current name. Lookups by name, by any
 * name and by eid all read the same map, while lookup by id scans its values. Renaming moves the
 * map entry so that lookups follow the new name. The principal reports every role as granted, and
 * account-management operations either throw UnsupportedOperationException or do nothing.
 */
package org.fenrenex.game.local;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.login.UserDirectory;
import org.fenrenex.login.authentication.Credentials;
import org.fenrenex.login.authentication.Principal;
import org.fenrenex.login.authentication.PrincipalImpl;
import org.fenrenex.login.authentication.Role;

/**
 * A trivial user directory for games that run locally. It contains only a
 * single user.
 */
public class SoloUserDirectory implements UserDirectory {

	/**
	 * Inner principal whose name can change, so the directory must rekey its map whenever it is
	 * renamed.
	 */
	class SoloPrincipal implements Principal {
		private final int userId;

		private String userName;

		public SoloPrincipal(int userId, String userName) {
			super();
			this.userId = userId;
			this.userName = userName;
		}

		@Override
		public int getUserId() {
			return userId;
		}

		@Override
		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		@Override
		public String getDisplayName() {
			return userName;
		}

		@Override
		public boolean isUserInRole(Role role) {
			// Every role check passes for the solo user.
			return true;
		}
	}

	/**
	 * Starts at 0 in each directory and is incremented once in the constructor, so the solo user
	 * always has id 0.
	 */
	private int nextUserId = 0;

	/**
	 * Keyed by the user's current name.
	 */
	private final Map<String, Principal> users = new HashMap<String, Principal>();

	private final SoloPrincipal user;

	public SoloUserDirectory(String name) {
		this.user = new SoloPrincipal(nextUserId++, name);
		users.put(name, user);
	}

	public void setName(String name) {
		// The map key follows the principal's name, so lookups use the new name.
		users.remove(user.getUserName());
		// The old entry has to be removed before the rename, because its key is the old name.
		user.setUserName(name);
		users.put(name, user);
	}

	@Override
	public Principal authenticateUser(Credentials c) {
		// Only the name from the credentials is checked; any matching name authenticates.
		Principal user = users.get(c.getName());
		return user;
	}

	@Override
	public Principal getUser(String userName) {
		Principal user = users.get(userName);
		return user;
	}

	@Override
	public Principal getUserByAnyName(String name) {
		Principal user = users.get(name);
		return user;
	}

	@Override
	public Principal getUser(int id) {
		// Linear scan over the map's values; returns null when no user has the id.
		for (Principal u : users.values()) {
			if (u.getUserId() == id) {
				return u;
			}
		}
		return null;
	}

	@Override
	public String getUserName(int playerId) {
		// Expects an id present in the directory; for any other id getUser returns null and this
		// call throws NullPointerException.
		return getUser(playerId).getUserName();
	}

	@Override
	public Principal createUser(Credentials user) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Principal> findUsers(String search, List<Object> parameters) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void changePassword(PrincipalImpl user, String newPassword) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Principal getUserByEid(String eid) {
		// Eids share the name map, so an eid matches only when it equals the user's current name.
		return users.get(eid);
	}

	@Override
	public boolean changeEid(Principal user, String eid) {
		// Eids cannot be changed; nothing is modified.
		return false;
	}

	/**
	 * Saving has nothing to do, since the only user lives in memory.
	 */
	@Override
	public void saveUser(Principal user) {
	}

	@Override
	public void deleteUser(Principal user) {
		throw new UnsupportedOperationException();
	}
}
