/*
 * Runs an embedded Jetty server on localhost port 8080 that drives Dropbox authorization in a
 * browser and hands the resulting access token to registered listeners. Requests pass through a
 * session handler into handle, which accepts only GET and routes by path: the start and finish
 * paths go to DropboxAuth, and the other known paths return a localized HTML page. connect must
 * start the server before authenticate or any browser request can be answered; disconnect stops
 * it.
 */
package com.melderel.connect;

import com.melderel.i18n.I18nModule;
import com.melderel.util.CharsetUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.session.SessionHandler;

import shared.ws.Webservice;

public class HttpServer extends AbstractHandler
{
    private static final Logger log = Logger.getLogger(HttpServer.class.getName());

    private final String host = "localhost";
    private final int port = 8080;
    private final String prefix = "http://";

    private Server server;
    private DropboxAuth dropboxAuth;
    /**
     * Notified in registration order each time a finish request leaves a non-empty token.
     */
    private List<TokenListener> listeners;

    public HttpServer()
    {
        // Session handling wraps this handler, so every request goes through the session handler
        // before reaching handle.
        this.server = new Server(this.port);

        SessionHandler sh = new SessionHandler();
        sh.setServer(server);
        sh.setHandler(this);

        this.server.setHandler(sh);
        this.dropboxAuth = new DropboxAuth();
        this.listeners = new ArrayList<TokenListener>();
    }

    public void addTokenListener(TokenListener listener)
    {
        this.listeners.add(listener);
    }

    /**
     * Sends a GET to this server's own start path, so connect must have been called first or the
     * request fails.
     */
    public void authenticate() throws IOException
    {
        final String url = this.prefix + this.host + ":" + this.port
                + "/dropbox-auth-start";

        Webservice.createGet(url).finish();
    }

    public void connect() throws Exception
    {
        this.server.start();
        log.info("Server started.");
    }

    public void disconnect() throws Exception
    {
        this.server.stop();
        log.info("Server stopped.");
    }

    public String getHost()
    {
        return this.host;
    }

    public int getPort()
    {
        return this.port;
    }

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException
    {
        // Marked handled first so Jetty stops looking for other handlers, including when the
        // request is rejected or gets a 404.
        baseRequest.setHandled(true);
        if (!this.checkGet(request, response))
            return;
        log.info("target=" + target);

        if (target.equals("/"))
            this.sendResource(request, response, "/web/index-%s.html");
        else if (target.equals("/dropbox-auth-start"))
            this.dropboxAuth.doStart(request, response);
        else if (target.equals("/dropbox-auth-finish"))
        {
            this.dropboxAuth.doFinish(request, response);

            // Listeners hear only about a non-empty token; the finish page is sent either way.
            if (!this.dropboxAuth.getAccessToken().equals(""))
                this.fireTokenRetrieved();

            this.sendResource(request, response, "/web/dropbox-auth-finish-%s.html");
        }
        else if (target.equals("/dropbox-auth-reject"))
            this.sendResource(request, response, "/web/dropbox-auth-reject-%s.html");
        else
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    public void removeTokenListener(TokenListener listener)
    {
        this.listeners.remove(listener);
    }

    /**
     * Any method other than GET gets a 405, which ends the handling before the target is looked
     * at.
     */
    private boolean checkGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        if (!request.getMethod().equals("GET"))
        {
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return false;
        }

        return true;
    }

    private void fireTokenRetrieved()
    {
        for (TokenListener item : this.listeners)
            item.tokenRetrieved(this.dropboxAuth.getAccessToken());
    }

    private void sendResource(HttpServletRequest request, HttpServletResponse response,
            String resourcePath) throws IOException, ServletException
    {
        final Charset charset = CharsetUtils.DEFAULT;

        response.setContentType("text/html");
        response.setCharacterEncoding(charset.name());
        // The writer uses the same charset just declared in the response header, so the bytes and
        // the header agree.
        PrintWriter out = new PrintWriter(
                new OutputStreamWriter(response.getOutputStream(), charset));
        out.println(I18nModule.loadResource(resourcePath));
        out.flush();
    }
}
