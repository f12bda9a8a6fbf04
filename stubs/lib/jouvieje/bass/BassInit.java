/*
 * Stands in for the BASS audio library binding NativeBass (jouvieje.bass.BassInit), which no registry serves and whose
 * native libraries (libbass.so, libbass_fx.so) can't be had here. There is nothing native to load: the stand-in Bass
 * is plain Java and plays no sound.
 */
package jouvieje.bass;

import jouvieje.bass.exceptions.BassException;

public class BassInit
{
	private static boolean loaded;

	private BassInit()
	{
	}

	/**
	 * Loads the libraries (the stand-in needs none).
	 */
	public static synchronized void loadLibraries() throws BassException
	{
		loaded = true;
	}

	public static synchronized boolean isLibrariesLoaded()
	{
		return loaded;
	}
}
