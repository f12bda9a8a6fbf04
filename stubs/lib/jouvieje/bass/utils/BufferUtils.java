/*
 * Stands in for the BASS audio library binding NativeBass (jouvieje.bass.utils.BufferUtils), not served by any
 * registry: allocates the direct buffers the BASS calls write into.
 */
package jouvieje.bass.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtils
{
	private BufferUtils()
	{
	}

	public static FloatBuffer newFloatBuffer(int capacity)
	{
		return ByteBuffer.allocateDirect(capacity * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
