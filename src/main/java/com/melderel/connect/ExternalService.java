/*
 * Holds the credentials of an external service (a user name, password and access token, all
 * starting as empty strings) and reports whether enough of them are set to count as connected.
 */
package com.melderel.connect;

import com.melderel.persist.JwaBase;

public abstract class ExternalService extends JwaBase
{
    private String accessToken;
    private String password;
    private String user;

    public ExternalService()
    {
        this.accessToken = "";
        this.password = "";
        this.user = "";
    }

    public String getAccessToken()
    {
        return this.accessToken;
    }

    public void setAccessToken(String value)
    {
        this.accessToken = value;
    }

    /**
     * True when both user and password are non-empty or when the token is non-empty; a user
     * without a password gives false.
     */
    public boolean isConnected()
    {
        if ((!this.user.equals("") && !this.password.equals(""))
                || !this.accessToken.equals(""))
            return true;

        return false;
    }

    public String getPassword()
    {
        return this.password;
    }

    public void setPassword(String value)
    {
        this.password = value;
    }

    public String getUser()
    {
        return this.user;
    }

    public void setUser(String value)
    {
        this.user = value;
    }
}
