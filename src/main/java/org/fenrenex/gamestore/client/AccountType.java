package org.fenrenex.gamestore.client;

import org.fenrenex.login.authentication.PrincipalImpl;

public enum AccountType
{
    NONE, FENRENEX, GOOGLEPLUS, FACEBOOK;

    /**
     * The account type comes only from the user name prefix.
     */
    public static AccountType getAccountType(PrincipalImpl principal)
    {
        return getAccountType(principal.getUserName());
    }

    public static AccountType getAccountType(String userName)
    {
        if(userName.startsWith("#G"))
            return GOOGLEPLUS;
        if(userName.startsWith("#F"))
            return FACEBOOK;
        // Any name without a known prefix, including an empty one, counts as a FENRENEX account.
        return FENRENEX;
    }

    public boolean isGooglePlus()
    {
        return this == GOOGLEPLUS;
    }

    public boolean isFacebook()
    {
        return this == FACEBOOK;
    }
}
