/*
 * Stands in for the BASS audio library binding NativeBass (jouvieje.bass.utils.Pointer), not served by any registry.
 * Holds the int handle of a BASS object instead of a native address; 0 is the null pointer.
 */
package jouvieje.bass.utils;

public class Pointer
{
	private int handle;

	protected Pointer(int handle)
	{
		this.handle = handle;
	}

	public int asInt()
	{
		return handle;
	}

	public boolean isNull()
	{
		return handle == 0;
	}

	/**
	 * Forgets the handle; the object then is the null pointer.
	 */
	public void release()
	{
		handle = 0;
	}
}
