package org.fenrenex.login.authentication;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.fenrenex.util.Base64;

/**
 * Full user account record, including password, login statistics, roles and age range.
 */
public class PrincipalImpl implements Principal {

	/**
	 * Name lengths 4..256 and password lengths 5..16 are published limits; this class does not
	 * enforce them.
	 */
	public static final int MIN_NAME_LENGTH = 4;

	public static final int MAX_NAME_LENGTH = 256;

	public static final int MIN_PWD_LENGTH = 5;

	public static final int MAX_PWD_LENGTH = 16;

	/**
	 * The integer id of the user account.
	 */
	private final int userId;

	/**
	 * The unique user name.
	 */
	private final String userName;

	/**
	 * The email id.
	 */
	private final String eid;

	/**
	 * The display name for the user.
	 */
	private String displayName;

	/**
	 * The password for the user.
	 */
	private String password;

	/**
	 * Number of logins to the system.
	 */
	private int loginCount;

	/**
	 * Number of days with logins to the system.
	 */
	private int loginDays;

	/**
	 * The date on which the user was created.
	 */
	private final Date creation;

	/**
	 * The date of the last login.
	 */
	private Date lastLogin;

	/**
	 * The email of the user.
	 */
	private String email;

	/**
	 * The Roles this user is a member of.
	 */
	private final Set<Role> roles;

	/**
	 * The min age this user indicates for himself
	 */
	private int minAge;

	/**
	 * The maximum age this user indicates for himself.
	 */
	private int maxAge;

	/**
	 * The last token for the user.
	 */
	private String lastToken;

	public PrincipalImpl(int userId, String userName, String eid, Date creation) {
		this.userId = userId;
		this.userName = userName;
		this.eid = eid;
		this.creation = creation;
		// Starts with no roles; other fields keep their defaults until set.
		this.roles = new HashSet<Role>();
	}

	public PrincipalImpl(int userId, String userName, String eid, String displayName, String password, int logins,
			int days, Date created, Date lastLogin, String email, Set<Role> roles, int minAge, int maxAge,
			String lastToken) {
		this.userId = userId;
		this.userName = userName;
		this.eid = eid;
		this.displayName = displayName;
		this.password = password;
		this.loginCount = logins;
		this.loginDays = days;
		this.creation = created;
		this.lastLogin = lastLogin;
		this.email = email;
		// The role set is stored by reference, so later grants and revokes change the caller's
		// set.
		this.roles = roles;
		this.minAge = minAge;
		this.maxAge = maxAge;
		this.lastToken = lastToken;
	}

	@Override
	public int getUserId() {
		return userId;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public String getEid() {
		return eid;
	}

	@Override
	public boolean isUserInRole(Role role) {
		return roles.contains(role);
	}

	public void grantRole(Role role) {
		roles.add(role);
	}

	public void revokeRole(Role role) {
		roles.remove(role);
	}

	public Collection<Role> getRoles() {
		// Returns the live role set, so changes through it affect this principal.
		return roles;
	}

	public int getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	public int getLoginDays() {
		return loginDays;
	}

	public void setLoginDays(int loginDays) {
		this.loginDays = loginDays;
	}

	public Date getCreation() {
		return creation;
	}

	public Date getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Same effect as revokeRole.
	 */
	public void removeRole(Role role) {
		roles.remove(role);
	}

	@Override
	public String toString() {
		return "PrincipalImpl[name=" + userName + ",display=" + displayName + ",id=" + userId + ",loginCount="
				+ loginCount + ",email=" + email + "]";
	}

	/**
	 * Returns the same value as getDisplayName.
	 */
	public String getNick() {
		// fall back to the user name if no display name is set
		if (displayName == null || displayName.equals("")) {
			return userName;
		}
		return displayName;
	}

	@Override
	public String getDisplayName() {
		// fall back to the user name if no display name is set
		if (displayName == null || displayName.equals("")) {
			return userName;
		}
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getMinAge() {
		return minAge;
	}

	public int getMaxAge() {
		return maxAge;
	}

	/**
	 * Both bounds are stored as given; the order of the two is not checked.
	 */
	public void setAgeRange(int minAge, int maxAge) {
		this.minAge = minAge;
		this.maxAge = maxAge;
	}

	public String getLastToken() {
		return lastToken;
	}

	public void setLastToken(String lastToken) {
		this.lastToken = lastToken;
	}

	/**
	 * Parse a user principal produced by {@link PrincipalImpl#yieldPrincipal(Principal, String)}.
	 * 
	 * @param text the comma-separated principal
	 */
	public static Principal parsePrincipal(String text) {
		// Fields by position: id, name, eid, password, logins, login days, created ms, last login
		// ms, email, roles, then optionally display name, min age, max age. Name, eid and password
		// must not contain commas.
		String[] split = text.split(",");
		System.err.println("parcing principal: " + split[0]);
		int index = 0;
		// user id
		int userId = Integer.parseInt(split[index++]);
		// user name
		String uname = split[index++];
		// eid
		String eid = split[index++];
		// password
		String pwd = split[index++];
		// number of logins
		int logins = Integer.parseInt(split[index++]);
		// number of login days
		int loginDays = Integer.parseInt(split[index++]);
		// created and last logins
		Date created = new Date(Long.parseLong(split[index++]));
		// Dates are milliseconds since the epoch, as written by yieldPrincipal.
		Date lastLogin = new Date(Long.parseLong(split[index++]));
		// email
		String email = split[index++].replace('*', ',');
		// all roles the user is member of
		RoleManager roleManager = GameRoles.getRoleManagerInstance();
		Set<Role> roles = new HashSet<Role>();
		// Roles are separated by '|'; an unknown name adds null to the set.
		String roleArray[] = split[index++].split("\\|");
		for (String role : roleArray) {
			if (role.length() > 0) {
				roles.add(roleManager.getRole(role));
			}
		}
		// check if more args follow
		int minAge = 0;
		// Defaults for the short form without the trailing three fields: ages 0..1000 and the user
		// name as display name.
		int maxAge = 1000;
		String displayName = uname;
		// Only the presence of the display name is checked; a line with it but without both ages
		// throws ArrayIndexOutOfBoundsException.
		if (index < split.length) {
			// the display name
			String displayNameEncoded = split[index++];
			try {
				// The display name is Base64 of UTF-8 bytes so commas inside it cannot break the
				// split.
				displayName = new String(Base64.decode(displayNameEncoded), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			// the min age
			minAge = Integer.parseInt(split[index++]);
			// the max age
			maxAge = Integer.parseInt(split[index++]);
		}
		// no last token
		String lastToken = "";
		// The last token is never part of the text form, so it is always empty after parsing.
		return new PrincipalImpl(userId, uname, eid, displayName, pwd, logins, loginDays, created, lastLogin, email,
				roles, minAge, maxAge, lastToken);
	}

	/**
	 * Yield a user principal as a comma-separated string.
	 * 
	 * @param principal the principal to write
	 * @param pwd the password to write
	 */
	public static String yieldPrincipal(Principal principal, String pwd) {
		// Only PrincipalImpl instances can be written; other Principal types throw
		// ClassCastException.
		PrincipalImpl p = (PrincipalImpl) principal;
		StringBuilder buf = new StringBuilder();
		buf.append(p.getUserId());
		buf.append(",");
		buf.append(p.getUserName());
		buf.append(",");
		buf.append(p.getEid());
		buf.append(",");
		buf.append(pwd);
		buf.append(",");
		buf.append(p.getLoginCount());
		buf.append(",");
		buf.append(p.getLoginDays());
		buf.append(",");
		buf.append(p.getCreation().getTime());
		buf.append(",");
		// Last login and email must be set, or this throws NullPointerException.
		buf.append(p.getLastLogin().getTime());
		buf.append(",");
		// Commas in the email become '*', reversed on parsing; an email holding '*' does not
		// round-trip.
		buf.append(p.getEmail().replace(',', '*'));
		buf.append(",");
		boolean first = true;
		// No roles yields an empty field; parsing that empty field gives an empty role set.
		for (Role role : p.getRoles()) {
			if (first) {
				first = false;
			} else {
				buf.append('|');
			}
			buf.append(role.getName());
		}
		buf.append(",");
		try {
			// getDisplayName falls back to the user name, so a parsed principal always gets a
			// non-empty display name.
			buf.append(Base64.encode(p.getDisplayName().getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		buf.append(",");
		buf.append(p.getMinAge());
		buf.append(",");
		buf.append(p.getMaxAge());
		return buf.toString();
	}

}
