/*
 * Keeps the client's login state and persists accounts in a PreferenceStore: each saved account is
 * a key "account." plus the user name mapped to its password, stored alongside the last used
 * account, a play counter and a legacy name and password. The constructor runs load(), which reads
 * and rewrites these values. After that, loginSucceeded or playOffline sets the principal and
 * marks the manager ready, and logout returns to the offline principal with ready cleared.
 * getNames, getPassword and delete work on the stored account keys.
 */
package org.fenrenex.gamestore.client;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenrenex.login.authentication.Principal;
import org.fenrenex.login.authentication.PrincipalImpl;
import org.fenrenex.util.PreferenceStore;

/**
 * Manages the logged in user.
 */
public class LoginManager
{
    private static final String ACCOUNT_PREFIX = "account.";

    private static final String KEY_LAST = "last-account";

    private static final String KEY_LAST_DAY = "last-day";

    private static final String KEY_LOGIN_COUNT = "login-count";

    private static final String KEY_LEGACY_NAME = "legacy-name";

    private static final String KEY_LEGACY_PASSWORD = "legacy-password";

    /**
     * Equals 24 * 60 * 60 * 1000; dividing epoch milliseconds by it gives a whole day number.
     */
    private static final long MILLIS_PER_DAY = 86400000L;

    /**
     * Shared by every manager that plays offline; playOffline sets the login count and days on
     * this single instance.
     */
    public static final PrincipalImpl OFFLINE_PRINCIPAL = new PrincipalImpl(0, "", "", new Date());

    private final String deviceId;

    private final PreferenceStore prefs;

    /**
     * Null until loginSucceeded or playOffline runs, so the getters below return null or -1 before
     * then.
     */
    private PrincipalImpl principal;

    private boolean loggedIn;

    private boolean ready;

    private String lastAccount;

    private int playCount;

    private String legacyName;

    private String legacyPassword;

    public LoginManager(String deviceId, PreferenceStore prefs)
    {
        this.deviceId = deviceId;
        this.prefs = prefs;
        load();
    }

    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    public boolean isReady()
    {
        return ready;
    }

    public String getName()
    {
        return principal == null ? null : principal.getUserName();
    }

    public String getDisplayName()
    {
        return principal == null ? null : principal.getDisplayName();
    }

    public int getUserId()
    {
        return principal == null ? -1 : principal.getUserId();
    }

    public String getLastAccount()
    {
        return this.lastAccount;
    }

    public AccountType getLastAccountType()
    {
        // With no last account, the type defaults to FENRENEX.
        return lastAccount == null ? AccountType.FENRENEX : AccountType.getAccountType(lastAccount);
    }

    public int getPlayCount()
    {
        return playCount;
    }

    public void logout()
    {
        playOffline();
        // playOffline sets ready to true, so logout must clear it afterwards to leave the manager
        // not ready.
        this.ready = false;
        this.loggedIn = false;
    }

    public void playOffline()
    {
        this.principal = OFFLINE_PRINCIPAL;
        this.loggedIn = false;
        this.lastAccount = null;
        this.ready = true;

        prefs.startEdit();
        prefs.putString(KEY_LAST, null);
        prefs.commitEdit();

        principal.setLoginCount(playCount);
        principal.setLoginDays(playCount);
    }

    public void loginSucceeded(Principal p)
    {
        // Requires a PrincipalImpl; any other Principal implementation fails the cast with
        // ClassCastException.
        this.principal = (PrincipalImpl) p;
        this.loggedIn = true;
        String userName = principal.getUserName();
        this.lastAccount = userName;

        prefs.startEdit();
        // Saves the password under "account." plus the user name, which is the key that getNames,
        // getPassword and delete use.
        prefs.putString(ACCOUNT_PREFIX + userName, this.principal.getPassword());
        prefs.putString(KEY_LAST, lastAccount);
        prefs.commitEdit();
        this.ready = true;
    }

    public PrincipalImpl getPrincipal()
    {
        return this.principal;
    }

    public void load()
    {
        this.legacyName = prefs.getString(KEY_LEGACY_NAME, null);
        this.legacyPassword = prefs.getString(KEY_LEGACY_PASSWORD, null);
        this.lastAccount = prefs.getString(KEY_LAST, null);
        this.playCount = prefs.getInt(KEY_LOGIN_COUNT, 0);
        int today = (int) (System.currentTimeMillis() / MILLIS_PER_DAY);
        // playCount rises at most once per new day number. With last-day 19000 stored and today
        // 19001 it goes up by one, while a second load on day 19001 leaves it unchanged.
        if (prefs.getInt(KEY_LAST_DAY, 0) < today) {
            this.playCount++;
        }

        if (lastAccount != null) {
            // Replaces the legacy name and password with the last account and its stored password,
            // unless a legacy name exists and the last account starts with '#'.
            if (legacyName == null || lastAccount.charAt(0) != '#') {
                // remember the last account and its stored password as the legacy login
                this.legacyPassword = getPassword(this.legacyName = this.lastAccount);
            }
        }

        prefs.startEdit();

        // The last account is removed from the store once read, so it stays only in memory until
        // loginSucceeded writes it again.
        prefs.remove(KEY_LAST);
        prefs.putInt(KEY_LOGIN_COUNT, this.playCount);
        prefs.putInt(KEY_LAST_DAY, today);
        prefs.putString(KEY_LEGACY_NAME, legacyName);
        prefs.putString(KEY_LEGACY_PASSWORD, legacyPassword);
        prefs.commitEdit();
    }

    public void delete(String accountName)
    {
        prefs.startEdit();
        prefs.remove(ACCOUNT_PREFIX + accountName);
        prefs.commitEdit();
        // Deleting the account that was last logged in also logs out.
        if (accountName.equals(lastAccount)) {
            logout();
        }
    }

    public List<String> getNames()
    {
        List<String> result = new ArrayList<String>();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(ACCOUNT_PREFIX)) {
                String accountName = key.substring(ACCOUNT_PREFIX.length());
                // Names beginning with '#' are stored but not listed; for example "account.alice"
                // yields "alice", while "account.#x" is skipped.
                if (!accountName.startsWith("#")) {
                    result.add(accountName);
                }
            }
        }
        return result;
    }

    public String getPassword(String accountName)
    {
        return prefs.getString(ACCOUNT_PREFIX + accountName, null);
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getLegacyName()
    {
        return legacyName;
    }

    public String getLegacyPassword()
    {
        return legacyPassword;
    }
}
