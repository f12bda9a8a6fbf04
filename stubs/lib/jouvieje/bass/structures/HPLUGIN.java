/*
 * Stands in for the BASS audio library binding NativeBass (jouvieje.bass.structures.HPLUGIN), not served by any
 * registry: the handle of a loaded plug-in.
 */
package jouvieje.bass.structures;

import jouvieje.bass.utils.Pointer;

public class HPLUGIN extends Pointer
{
	public HPLUGIN(int handle)
	{
		super(handle);
	}
}
