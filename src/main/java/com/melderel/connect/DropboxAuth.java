/*
 * Runs the Dropbox OAuth2 web flow across two servlet requests and keeps the resulting access
 * token. doStart builds the redirect URI, a CSRF token store in the HTTP session and the
 * DbxWebAuth, then opens the authorize URL in a browser. doFinish runs on the redirect back and
 * exchanges the request parameters for a token, using the same webAuth, store and redirect URI. It
 * therefore needs an earlier doStart on the same instance, because those fields start as null.
 */
package com.melderel.connect;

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

import shared.util.OSUtils;

class DropboxAuth
{
	private static final Logger log = Logger.getLogger(DropboxAuth.class.getName());
	private DbxAppInfo appInfo = new DbxAppInfo("YOUR_APP_KEY", "YOUR_APP_SECRET");
	private DbxSessionStore csrfTokenStore = null;
	private String oauth2AccessToken = null;
	private String redirectUri = null;
	private DbxWebAuth webAuth = null;

	public DropboxAuth()
	{
	}

	public void doFinish(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		try
		{
			log.info(this.csrfTokenStore.toString());
			log.info(request.getParameterMap().toString());

			// The redirect URI and store must be the ones used in authorize, or the exchange fails
			// the state or CSRF check.
			DbxAuthFinish authFinish = this.webAuth.finishFromRedirect(this.redirectUri, this.csrfTokenStore, request.getParameterMap());
			this.oauth2AccessToken = authFinish.getAccessToken();
			log.config("dropboxAccessToken received");
		}
		catch (DbxWebAuth.BadRequestException e)
		{
			log.severe(e.toString());
			// Each failure is mapped to a status: 400 for a malformed request, 403 for a CSRF
			// mismatch and 503 for state, provider or other Dropbox errors.
			response.sendError(400);
		}
		catch (DbxWebAuth.BadStateException e)
		{
			log.severe(e.toString());
			response.sendError(503);
		}
		catch (DbxWebAuth.CsrfException e)
		{
			log.severe(e.toString());
			response.sendError(403);
		}
		catch (DbxWebAuth.NotApprovedException e)
		{
			/* user chose not to approve the app */
			log.severe(e.toString());
			response.sendRedirect(this.getUrl(request, "/dropbox-auth-reject"));
		}
		catch (DbxWebAuth.ProviderException e)
		{
			log.severe(e.toString());
			response.sendError(503);
		}
		catch (DbxException e)
		{
			log.severe(e.toString());
			response.sendError(503);
		}
	}

	public void doStart(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		/* Start Dropbox authorization */
		DbxWebAuth.Request webAuthRequest = this.getWebAuthRequest(request);
		String authorizeUri = this.webAuth.authorize(webAuthRequest);
		log.info("authorizeUri=" + authorizeUri);
		OSUtils.openUrl(DropboxEndpoint.rewrite(authorizeUri));
	}

	public String getAccessToken()
	{
		// Callers get "" instead of null until doFinish has stored a token.
		if (this.oauth2AccessToken == null)
			return "";

		return this.oauth2AccessToken;
	}

	private String getUrl(HttpServletRequest request, String path) throws MalformedURLException
	{
		URL url = new URL(request.getRequestURL().toString());

		return new URL(url, path).toExternalForm();
	}

	private DbxWebAuth.Request getWebAuthRequest(HttpServletRequest request) throws MalformedURLException
	{
		this.redirectUri = this.getUrl(request, "/dropbox-auth-finish");

		/* use HttpSession to store temporary tokens for CSRF prevention */
		HttpSession session = request.getSession(true);
		String sessionKey = "dropbox-auth-csrf-token";
		// getSession(true) creates a session if none exists, so the CSRF token always has a place
		// to be stored under this key.
		this.csrfTokenStore = new DbxStandardSessionStore(session, sessionKey);

		this.webAuth = new DbxWebAuth(DropboxEndpoint.requestConfig("Melderel"), this.appInfo);
		DbxWebAuth.Request webAuthRequest = DbxWebAuth.newRequestBuilder().withRedirectUri(this.redirectUri, this.csrfTokenStore).build();

		return webAuthRequest;
	}
}
