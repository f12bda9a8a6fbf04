/*
 * Starts the program by building a UserCatalog from the command-line arguments and running a
 * Melderel app over it.
 */
package com.melderel;

import com.melderel.data.UserCatalog;
import com.melderel.ui.Melderel;

public class Launcher
{
	public static void main(String args[])
	{
		Melderel app = new Melderel(new UserCatalog(args));
		app.run();
	}
}
