/*
 * Holds a token string that is written to and read back from a file as bytes in the platform
 * default charset, with the empty string standing for no token.
 */
package com.melderel.connect;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AccessToken
{
	private String token;

	public AccessToken()
	{
		this("");
	}

	public AccessToken(String token)
	{
		this.token = token;
	}

	public boolean isEmpty()
	{
		return token.equals("");
	}

	public int length()
	{
		return token.length();
	}

	public void read(String fileName) throws IOException
	{
		try (FileInputStream fis = new FileInputStream(fileName))
		{
			byte[] buf = new byte[1024];
			// Only one read of up to 1024 bytes is made, so at most that many bytes become the
			// token.
			int read = fis.read(buf);
			if (read > 0)
			{
				token = new String(buf, 0, read);
			}
			else
			{
				// An empty file, where read returns -1, gives the empty token.
				token = "";
			}
		}
	}

	@Override
	public String toString()
	{
		return token;
	}

	public void write(String fileName) throws IOException
	{
		try (FileOutputStream fos = new FileOutputStream(fileName))
		{
			byte[] buf = token.getBytes();
			fos.write(buf);
			fos.flush();
		}
	}
}
