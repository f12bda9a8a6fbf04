/*
 * Stands in for the BASS audio library binding NativeBass (jouvieje.bass.enumerations.BASS_ATTRIB), not served by any
 * registry: the channel attributes the program names through the enumeration.
 */
package jouvieje.bass.enumerations;

public enum BASS_ATTRIB
{
	/** BASS_FX tempo in percent (-95 .. 5000) */
	BASS_ATTRIB_TEMPO(0x10000);

	private final int value;

	BASS_ATTRIB(int value)
	{
		this.value = value;
	}

	public int asInt()
	{
		return value;
	}
}
