/*
 * Checked exception whose toString adds the cause's toString in parentheses when a cause is set.
 */
package com.melderel.connect;

public class DriveAccessException extends Exception
{

	private static final long serialVersionUID = 0L;

	public DriveAccessException(String msg)
	{
		super(msg, null);
	}

	public DriveAccessException(String msg, Throwable t)
	{
		super(msg, t);

	}

	@Override
	public String toString()
	{
		String s = super.toString();
		if (getCause() != null)
		{
			s += " (" + getCause().toString() + ")";
		}
		return s;
	}
}
