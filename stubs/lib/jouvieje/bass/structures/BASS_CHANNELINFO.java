/*
 * Stands in for the BASS audio library binding NativeBass (jouvieje.bass.structures.BASS_CHANNELINFO), not served by
 * any registry: sample rate and channel count of a channel, filled by Bass.BASS_ChannelGetInfo.
 */
package jouvieje.bass.structures;

public class BASS_CHANNELINFO
{
	private int freq, chans;

	private BASS_CHANNELINFO()
	{
	}

	public static BASS_CHANNELINFO allocate()
	{
		return new BASS_CHANNELINFO();
	}

	/** Filled in by Bass. */
	public void set(int freq, int chans)
	{
		this.freq = freq;
		this.chans = chans;
	}

	public int getFreq()
	{
		return freq;
	}

	public int getChannels()
	{
		return chans;
	}
}
