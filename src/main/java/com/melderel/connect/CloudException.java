/*
 * Checked exception with a message and an optional cause; its toString adds the cause's own string
 * in parentheses, but only when a cause is set.
 */
package com.melderel.connect;

public class CloudException extends Exception
{
	private static final long serialVersionUID = 0L;

	public CloudException(String message)
	{
		this(message, null);
	}

	public CloudException(String message, Throwable cause)
	{
		super(message, cause);
	}

	@Override
	public String toString()
	{
		String result = super.toString();

		if (this.getCause() != null)
			result += " (" + this.getCause().toString() + ")";

		return result;
	}
}
