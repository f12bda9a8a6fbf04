/*
 * Stands in for the BASS audio library binding NativeBass (jouvieje.bass.structures.BASS_DEVICEINFO), not served by
 * any registry: the name of an output device, filled by Bass.BASS_GetDeviceInfo.
 */
package jouvieje.bass.structures;

public class BASS_DEVICEINFO
{
	private String name;

	private BASS_DEVICEINFO()
	{
	}

	public static BASS_DEVICEINFO allocate()
	{
		return new BASS_DEVICEINFO();
	}

	/** Filled in by Bass. */
	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
