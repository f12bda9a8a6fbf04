package com.melderel.connect;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * <PRE>
 * Die Einstellung melderel.dropbox (z.B. http://127.0.0.1:8092) leitet jede Anfrage an Dropbox
 * (API, Inhalte und die Anmeldeseite) an diese Adresse um; ohne sie bleiben die Adressen des SDK.
 * </PRE>
 */
class DropboxEndpoint
{
	static DbxRequestConfig requestConfig(String clientIdentifier)
	{
		if (System.getProperty("melderel.dropbox") == null)
			return new DbxRequestConfig(clientIdentifier);

		return DbxRequestConfig.newBuilder(clientIdentifier).withHttpRequestor(new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE)
		{
			@Override
			protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException
			{
				return super.prepRequest(rewrite(url), headers, streaming);
			}
		}).build();
	}

	static String rewrite(String url)
	{
		String base = System.getProperty("melderel.dropbox");
		return base == null ? url : url.replaceFirst("^https://[^/]+/?", base.replaceFirst("/*$", "/"));
	}
}
