/*
 * Stands in for the BASS audio library binding NativeBass (jouvieje.bass.structures.HSTREAM), not served by any
 * registry: the handle of a stream.
 */
package jouvieje.bass.structures;

import jouvieje.bass.utils.Pointer;

public class HSTREAM extends Pointer
{
	/** The null stream */
	public HSTREAM()
	{
		this(0);
	}

	public HSTREAM(int handle)
	{
		super(handle);
	}
}
