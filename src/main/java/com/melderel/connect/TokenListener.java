/*
 * Callback through which the HTTP server passes a newly retrieved access token.
 */
package com.melderel.connect;

public interface TokenListener
{
    void tokenRetrieved(String token);
}
