/*
 * Stands in for the BASS audio library binding NativeBass (jouvieje.bass.callbacks.DOWNLOADPROC), not served by any
 * registry: the type of the download callback BASS_StreamCreateURL takes (the program passes none).
 */
package jouvieje.bass.callbacks;

public interface DOWNLOADPROC
{
}
