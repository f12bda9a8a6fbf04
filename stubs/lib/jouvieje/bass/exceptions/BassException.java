/*
 * Stands in for the BASS audio library binding NativeBass (jouvieje.bass.exceptions.BassException), not served by any
 * registry: thrown when the libraries can't be loaded.
 */
package jouvieje.bass.exceptions;

public class BassException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
}
