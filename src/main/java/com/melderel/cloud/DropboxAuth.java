/*
 * Runs both halves of the Dropbox web authorization flow for a servlet app: doStart sends the
 * browser to Dropbox's authorize page, and doFinish handles the callback at /dropbox-auth-finish,
 * trading the returned parameters for an access token. Each call builds a fresh DbxWebAuth from
 * the current request, and the two share only a CSRF token held in the HTTP session under one
 * fixed key, so doStart must run in the same session before doFinish. The token is kept on the
 * instance and read through getAccessToken.
 */
package com.melderel.cloud;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxSessionStore;
import com.dropbox.core.DbxStandardSessionStore;
import com.dropbox.core.DbxWebAuth;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Handles the Dropbox web authorization flow (start and finish) and keeps the retrieved access token.
 * 
 */
class DropboxAuth {
	  
	/*
	 * Class members.
	 */
	private static final Logger log = Logger.getLogger (DropboxAuth.class.getName());
	
    private DbxAppInfo dbxAppInfo;
    /**
     * Stays null until doFinish succeeds, and each later successful finish overwrites it.
     */
    private String dropboxAccessToken;

    /*
     * Object methods.
     */
    public DropboxAuth () {
        dbxAppInfo = new DbxAppInfo ("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
    }

    public void doFinish (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            // finish checks the returned state against the CSRF token that start stored in the
            // session, then exchanges the code for a token.
            DbxAuthFinish authFinish = getWebAuth (request).finish (request.getParameterMap ());
            dropboxAccessToken = authFinish.accessToken;
            log.config ("dropboxAccessToken retrieved");
            response.sendRedirect ("/");
        } catch (DbxWebAuth.BadRequestException ex) {
        	log.severe (ex.toString());
            response.sendError (HttpServletResponse.SC_BAD_REQUEST);
        } catch (DbxWebAuth.BadStateException ex) {
        	log.severe (ex.toString());
            // A state problem restarts the whole flow at /dropbox-auth-start instead of returning
            // an error page.
            response.sendRedirect (getUrl (request, "/dropbox-auth-start"));
        } catch (DbxWebAuth.CsrfException ex) {
        	log.severe (ex.toString());
            response.sendError (HttpServletResponse.SC_FORBIDDEN);
        } catch (DbxWebAuth.NotApprovedException ex) {
        	log.severe (ex.toString());
            //
            // Can happen when the user clicks Deny.
            //
            response.sendRedirect (getUrl (request, "/close"));
        } catch (DbxWebAuth.ProviderException ex) {
        	log.severe (ex.toString());
            response.sendError (HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        } catch (DbxException ex) {
        	log.severe (ex.toString());
            //
            // There was an error contacting Dropbox.
            //
            response.sendError (HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        }
    }

    public void doStart (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String authorizeUrl = getWebAuth (request).start ();
        log.info ("authorizeUrl=" + authorizeUrl);
        response.sendRedirect (authorizeUrl);
    }

    public String getAccessToken () {
    	// Callers get an empty string instead of null until authorization has finished.
    	return dropboxAccessToken == null ? "" : dropboxAccessToken;
    }
    
    private DbxRequestConfig getRequestConfig (HttpServletRequest request) {
        // The locale becomes a string such as en_US.
        return new DbxRequestConfig ("Melderel", request.getLocale ().toString ());
    }

    private String getUrl (HttpServletRequest request, String path) throws MalformedURLException {
        URL requestUrl = new URL (request.getRequestURL ().toString ());
        return new URL (requestUrl, path).toExternalForm ();
    }

    private DbxWebAuth getWebAuth (HttpServletRequest request) throws MalformedURLException {
        // Built the same way in doStart and doFinish, so both send Dropbox the same redirect URI.
        String redirectUri = getUrl (request, "/dropbox-auth-finish");
        // true creates a session if none exists, so start has somewhere to store its token.
        HttpSession session = request.getSession (true);
        String sessionKey = "dropbox-auth-csrf-token";
        DbxSessionStore csrfTokenStore = new DbxStandardSessionStore (session, sessionKey);
        return new DbxWebAuth (getRequestConfig (request), dbxAppInfo, redirectUri, csrfTokenStore);
    }
}

/*
 * End of file.
 */
