/*
 * Stands in for the BASS audio library (un4seen BASS 2.4 with the BASS_FX add-on) and its Java binding NativeBass
 * (jouvieje.bass.Bass), which no registry serves and whose native libraries can't be had here. No sound is played, but
 * the books are kept as BASS keeps them: a stream opened on a real file has that file's length, sample rate and
 * channels (MP3 through JLayer's frame reader, WAV/AIFF/AU through javax.sound.sampled; anything else is BASS_ERROR_FILEFORM);
 * a URL stream is opened over HTTP and has no known length; the playback position runs on a clock scaled by the
 * tempo and stops exactly at the end. Lengths and positions are bytes of 16-bit decoded sample data, as in BASS.
 * The last error of each thread is kept for BASS_ErrorGetCode and is 0 after every successful call.
 */
package jouvieje.bass;

import com.mpatric.mp3agic.MpegFrame;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import jouvieje.bass.callbacks.DOWNLOADPROC;
import jouvieje.bass.structures.BASS_CHANNELINFO;
import jouvieje.bass.structures.BASS_DEVICEINFO;
import jouvieje.bass.structures.HPLUGIN;
import jouvieje.bass.structures.HSTREAM;
import jouvieje.bass.utils.Pointer;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

public class Bass
{
	// BASS_ERROR_* codes
	private static final int OK = 0, FILEOPEN = 2, HANDLE = 5, POSITION = 7, INIT = 8, ALREADY = 14, ILLTYPE = 19,
			DEVICE = 23, NOPLAY = 24, NOTAVAIL = 37, DECODE = 38, TIMEOUT = 40, FILEFORM = 41;

	private static final int STREAM_DECODE = 0x200000, FX_FREESOURCE = 0x10000, POS_BYTE = 0, FILEPOS_END = 2;
	private static final int ATTRIB_VOL = 2, ATTRIB_TEMPO = 0x10000;
	private static final int CONFIG_NET_TIMEOUT = 11, CONFIG_NET_PLAYLIST = 21;
	private static final int ACTIVE_STOPPED = 0, ACTIVE_PLAYING = 1, ACTIVE_PAUSED = 3;

	private static final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> OK);
	private static final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
	private static final Map<Integer, Integer> config = new HashMap<Integer, Integer>();
	private static List<String> devices;
	private static boolean initialized;
	private static int nextHandle = 1;

	/**
	 * A stream: its format, its length and the clock of its playback position.
	 */
	private static class Channel
	{
		final int freq, chans;
		final long length, fileEnd;
		boolean decode, tempoStream;
		int source;
		float vol = 1f, tempo = 0f;
		int state = ACTIVE_STOPPED;
		long anchorPos, anchorNanos;

		Channel(int freq, int chans, long length, long fileEnd)
		{
			this.freq = freq;
			this.chans = chans;
			this.length = length;
			this.fileEnd = fileEnd;
		}

		long bytesPerSecond()
		{
			return (long) freq * chans * 2;
		}

		/**
		 * The position in bytes; a playing channel that reaches its end stops there.
		 */
		long position()
		{
			if (state == ACTIVE_PLAYING)
			{
				double secs = (System.nanoTime() - anchorNanos) / 1e9 * (1.0 + tempo / 100.0);
				long pos = anchorPos + (long) (secs * freq) * chans * 2;
				if (length >= 0 && pos >= length)
				{
					anchor(length);
					state = ACTIVE_STOPPED;
				}
				else
				{
					return pos;
				}
			}
			return anchorPos;
		}

		void anchor(long pos)
		{
			anchorPos = pos;
			anchorNanos = System.nanoTime();
		}
	}

	private Bass()
	{
	}

	public static int BASS_ErrorGetCode()
	{
		return error.get();
	}

	public static synchronized boolean BASS_GetDeviceInfo(int device, BASS_DEVICEINFO info)
	{
		if (device < 0 || device >= devices().size())
		{
			return fail(DEVICE);
		}
		info.setName(devices().get(device));
		return succeed();
	}

	public static synchronized boolean BASS_Init(int device, int freq, int flags, Pointer win, Pointer dsguid)
	{
		if (initialized)
		{
			return fail(ALREADY);
		}
		if (device == -1)
		{
			device = 1;
		}
		if (device < 0 || device >= devices().size())
		{
			return fail(DEVICE);
		}
		initialized = true;
		return succeed();
	}

	public static synchronized boolean BASS_Free()
	{
		if (!initialized)
		{
			return fail(INIT);
		}
		channels.clear();
		initialized = false;
		return succeed();
	}

	/**
	 * The stand-in has no plug-ins: the file is not found, as BASS reports it.
	 */
	public static HPLUGIN BASS_PluginLoad(String file, int flags)
	{
		fail(FILEOPEN);
		return null;
	}

	public static synchronized boolean BASS_SetConfig(int option, int value)
	{
		config.put(option, value);
		return succeed();
	}

	/**
	 * Only "no proxy" (null) can be set: connections are always made directly.
	 */
	public static boolean BASS_SetConfigPtr(int option, Pointer value)
	{
		return succeed();
	}

	/**
	 * Opens a file stream (the file offset and length are not supported: the whole file is used).
	 */
	public static synchronized HSTREAM BASS_StreamCreateFile(boolean mem, String file, long offset, long length, int flags)
	{
		if (!initialized)
		{
			return failStream(INIT);
		}
		File f = new File(file);
		if (!f.isFile() || !f.canRead())
		{
			return failStream(FILEOPEN);
		}
		Channel c = probe(f);
		if (c == null)
		{
			return failStream(FILEFORM);
		}
		c.decode = (flags & STREAM_DECODE) != 0;
		return add(c);
	}

	public static synchronized HSTREAM BASS_FX_TempoCreate(int chan, int flags)
	{
		Channel src = channels.get(chan);
		if (src == null)
		{
			return failStream(HANDLE);
		}
		if (!src.decode)
		{
			return failStream(DECODE);
		}
		Channel c = new Channel(src.freq, src.chans, src.length, src.fileEnd);
		c.tempoStream = true;
		c.decode = (flags & STREAM_DECODE) != 0;
		c.source = (flags & FX_FREESOURCE) != 0 ? chan : 0;
		c.anchor(src.position());
		return add(c);
	}

	/**
	 * Opens an internet stream over HTTP; its length is not known. With playlist processing set, a playlist is
	 * followed to its first entry.
	 */
	public static HSTREAM BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Pointer user)
	{
		int timeout;
		boolean playlist;
		synchronized (Bass.class)
		{
			if (!initialized)
			{
				return failStream(INIT);
			}
			timeout = config.getOrDefault(CONFIG_NET_TIMEOUT, 5000);
			playlist = config.getOrDefault(CONFIG_NET_PLAYLIST, 0) > 0;
		}
		byte[] head;
		try
		{
			head = download(url, timeout);
			Matcher m = Pattern.compile("(?m)^(?:File\\d+=)?\\s*(https?://\\S+)").matcher(new String(head, "ISO-8859-1"));
			if (playlist && probeStream(head) == null && m.find())
			{
				head = download(m.group(1), timeout);
			}
		}
		catch (SocketTimeoutException ex)
		{
			return failStream(TIMEOUT);
		}
		catch (IOException | IllegalArgumentException ex)
		{
			return failStream(FILEOPEN);
		}
		Channel c = probeStream(head);
		if (c == null)
		{
			return failStream(FILEFORM);
		}
		c.decode = (flags & STREAM_DECODE) != 0;
		synchronized (Bass.class)
		{
			return add(c);
		}
	}

	public static synchronized boolean BASS_StreamFree(HSTREAM handle)
	{
		Channel c = handle == null ? null : channels.remove(handle.asInt());
		if (c == null)
		{
			return fail(HANDLE);
		}
		channels.remove(c.source);
		return succeed();
	}

	public static synchronized long BASS_StreamGetFilePosition(HSTREAM handle, int mode)
	{
		Channel c = handle == null ? null : channels.get(handle.asInt());
		if (c == null)
		{
			return failLong(HANDLE);
		}
		if (mode != FILEPOS_END || c.fileEnd < 0)
		{
			return failLong(NOTAVAIL);
		}
		error.set(OK);
		return c.fileEnd;
	}

	public static synchronized boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			return fail(HANDLE);
		}
		info.set(c.freq, c.chans);
		return succeed();
	}

	public static synchronized long BASS_ChannelGetLength(int handle, int mode)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			return failLong(HANDLE);
		}
		if (mode != POS_BYTE || c.length < 0)
		{
			return failLong(NOTAVAIL);
		}
		error.set(OK);
		return c.length;
	}

	public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			return failLong(HANDLE);
		}
		error.set(OK);
		return (double) pos / c.bytesPerSecond();
	}

	public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			return failLong(HANDLE);
		}
		error.set(OK);
		return (long) (pos * c.freq) * c.chans * 2;
	}

	public static synchronized long BASS_ChannelGetPosition(int handle, int mode)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			return failLong(HANDLE);
		}
		if (mode != POS_BYTE)
		{
			return failLong(NOTAVAIL);
		}
		error.set(OK);
		return c.position();
	}

	public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			return fail(HANDLE);
		}
		if (mode != POS_BYTE || c.length < 0)
		{
			return fail(NOTAVAIL);
		}
		if (pos < 0 || pos > c.length)
		{
			return fail(POSITION);
		}
		c.anchor(pos - pos % (c.chans * 2));
		return succeed();
	}

	public static synchronized int BASS_ChannelIsActive(int handle)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			fail(HANDLE);
			return ACTIVE_STOPPED;
		}
		c.position();
		error.set(OK);
		return c.state;
	}

	public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			return fail(HANDLE);
		}
		if (c.decode)
		{
			return fail(DECODE);
		}
		c.anchor(restart ? 0 : c.position());
		c.state = ACTIVE_PLAYING;
		return succeed();
	}

	public static synchronized boolean BASS_ChannelPause(int handle)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			return fail(HANDLE);
		}
		if (c.decode)
		{
			return fail(DECODE);
		}
		c.anchor(c.position());
		if (c.state != ACTIVE_PLAYING)
		{
			return fail(c.state == ACTIVE_PAUSED ? ALREADY : NOPLAY);
		}
		c.state = ACTIVE_PAUSED;
		return succeed();
	}

	public static synchronized boolean BASS_ChannelStop(int handle)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			return fail(HANDLE);
		}
		c.anchor(c.position());
		c.state = ACTIVE_STOPPED;
		return succeed();
	}

	public static synchronized boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatBuffer value)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			return fail(HANDLE);
		}
		if (attrib == ATTRIB_VOL)
		{
			value.put(value.position(), c.vol);
		}
		else if (attrib == ATTRIB_TEMPO && c.tempoStream)
		{
			value.put(value.position(), c.tempo);
		}
		else
		{
			return fail(ILLTYPE);
		}
		return succeed();
	}

	public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value)
	{
		Channel c = channels.get(handle);
		if (c == null)
		{
			return fail(HANDLE);
		}
		if (attrib == ATTRIB_VOL)
		{
			c.vol = value;
		}
		else if (attrib == ATTRIB_TEMPO && c.tempoStream)
		{
			// the time played so far counts at the old tempo
			c.anchor(c.position());
			c.tempo = Math.max(-95f, Math.min(5000f, value));
		}
		else
		{
			return fail(ILLTYPE);
		}
		return succeed();
	}

	/**
	 * The output devices: 0 is "No sound", 1 the system's default, then the machine's mixers that can play.
	 */
	private static List<String> devices()
	{
		if (devices == null)
		{
			devices = new ArrayList<String>();
			devices.add("No sound");
			devices.add("Default");
			for (Mixer.Info mi : AudioSystem.getMixerInfo())
			{
				if (AudioSystem.getMixer(mi).isLineSupported(new Line.Info(SourceDataLine.class)))
				{
					devices.add(mi.getName());
				}
			}
		}
		return devices;
	}

	/**
	 * Reads format and length of an audio file; null if it is none the stand-in knows.
	 */
	private static Channel probe(File f)
	{
		try
		{
			AudioFileFormat aff = AudioSystem.getAudioFileFormat(f);
			AudioFormat af = aff.getFormat();
			long frames = aff.getFrameLength();
			if (frames == AudioSystem.NOT_SPECIFIED)
			{
				try (AudioInputStream in = AudioSystem.getAudioInputStream(f))
				{
					frames = in.transferTo(OutputStream.nullOutputStream()) / af.getFrameSize();
				}
			}
			return new Channel(Math.round(af.getSampleRate()), af.getChannels(), frames * af.getChannels() * 2, f.length());
		}
		catch (UnsupportedAudioFileException | IOException ex)
		{
			// not a sampled-audio file; MP3?
		}
		try (InputStream in = new BufferedInputStream(new FileInputStream(f)))
		{
			// every MPEG frame is read, as their sizes differ by version, layer, bit rate and padding
			Bitstream bits = new Bitstream(in);
			Header h = bits.readFrame();
			int samples = h.layer() == 1 ? 384 : h.layer() == 3 && h.version() != Header.MPEG1 ? 576 : 1152;
			int freq = h.frequency(), chans = h.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
			long frames = 0, bytes = 0;
			for (; h != null; h = bits.readFrame(), frames++)
			{
				bytes += h.calculate_framesize() + 4;
				bits.closeFrame();
			}
			return new Channel(freq, chans, frames * samples * chans * 2, bytes);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Reads the format from the first bytes of an internet stream (sampled audio or MPEG frames); null if unknown.
	 */
	private static Channel probeStream(byte[] head)
	{
		try
		{
			AudioFormat af = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(head)).getFormat();
			return new Channel(Math.round(af.getSampleRate()), af.getChannels(), -1, -1);
		}
		catch (UnsupportedAudioFileException | IOException ex)
		{
			// MPEG frames?
		}
		for (int i = 0; i + 4 <= head.length; i++)
		{
			if ((head[i] & 0xff) == 0xff && (head[i + 1] & 0xe0) == 0xe0)
			{
				try
				{
					MpegFrame frame = new MpegFrame(head[i], head[i + 1], head[i + 2], head[i + 3]);
					return new Channel(frame.getSampleRate(), MpegFrame.CHANNEL_MODE_MONO.equals(frame.getChannelMode()) ? 1 : 2, -1, -1);
				}
				catch (Exception ex)
				{
					// no frame header here
				}
			}
		}
		return null;
	}

	/**
	 * Connects (directly, no proxy) and reads the first bytes of the stream.
	 */
	private static byte[] download(String url, int timeout) throws IOException
	{
		URLConnection con = new URL(url).openConnection(Proxy.NO_PROXY);
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		if (con instanceof HttpURLConnection && ((HttpURLConnection) con).getResponseCode() != 200)
		{
			throw new IOException("HTTP " + ((HttpURLConnection) con).getResponseCode());
		}
		try (InputStream in = con.getInputStream())
		{
			return in.readNBytes(4096);
		}
	}

	private static HSTREAM add(Channel c)
	{
		int h = nextHandle++;
		channels.put(h, c);
		error.set(OK);
		return new HSTREAM(h);
	}

	private static boolean succeed()
	{
		error.set(OK);
		return true;
	}

	private static boolean fail(int code)
	{
		error.set(code);
		return false;
	}

	private static long failLong(int code)
	{
		error.set(code);
		return -1;
	}

	private static HSTREAM failStream(int code)
	{
		error.set(code);
		return null;
	}
}
