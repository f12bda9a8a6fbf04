/*
 * Drives MediaPlayer as the window does: settings, file name, an optional start position, then
 * open, followed by play, pause, seeking, speed and volume calls. A single recorder is registered
 * for every event id and appends one word per event to a shared list, so tests can assert the
 * order and count of events. Audio comes from silent WAV files and MPEG frame data written to a
 * temporary folder, and from a local HTTP server for the stream test. Several tests sleep about a
 * second and then check whole-second positions.
 */
package com.melderel.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melderel.persist.PlayerSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MediaPlayer as the window drives it (Melderel: settings, one listener per event, setUseFrom before open).
 */
class MediaPlayerTest {

	@TempDir
	Path dir;

	private MediaPlayer player;
	private PlayerSettings settings;
	/**
	 * A synchronized list, so adding and reading from different threads stays consistent.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<>());

	@BeforeEach
	void setUp() {
		player = new MediaPlayer(0);
		settings = new PlayerSettings();
		// The 2-second step sets how far forward and backward move. Speed 0 and volume 100 are
		// starting values; some tests change them before open, and open applies them.
		settings.setPositionStep(2);
		settings.setLastSpeed(0);
		settings.setLastVolume(100);
		PlayerAdapter recorder = new PlayerAdapter() {
			@Override public void onClose(PlayerEvent e) { events.add("close"); }
			@Override public void onEndFile(PlayerEvent e) { events.add("endfile"); }
			@Override public void onNewPosition(PlayerEvent e) { events.add("position"); }
			@Override public void onNewSpeed(PlayerEvent e) { events.add("speed"); }
			@Override public void onNewVolume(PlayerEvent e) { events.add("volume"); }
			@Override public void onOpen(PlayerEvent e) { events.add("open"); }
			@Override public void onPause(PlayerEvent e) { events.add("pause"); }
			@Override public void onPlay(PlayerEvent e) { events.add("play"); }
			@Override public void onResume(PlayerEvent e) { events.add("resume"); }
			@Override public void onStop(PlayerEvent e) { events.add("stop"); }
		};
		// The same recorder is registered for ids 0 to 9, so every event lands in one list.
		for (int id = 0; id <= 9; id++) {
			player.addListener(id, recorder);
		}
	}

	@AfterEach
	void tearDown() throws PlayerException {
		// close only when a file is open: some tests end with nothing open, such as the failed
		// opens.
		if (player.isOpen()) {
			player.close();
		}
		player.dispose();
	}

	/** A silent 16-bit WAV file. */
	private String wav(float rate, int channels, double seconds) throws IOException {
		AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
		// 22050 × 3.5 = 77175 frames, which at 2 bytes a mono frame gives 154350 bytes. Each call
		// rewrites track.wav.
		long frames = Math.round(rate * seconds);
		File file = dir.resolve("track.wav").toFile();
		byte[] data = new byte[(int) frames * format.getFrameSize()];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames), AudioFileFormat.Type.WAVE, file);
		return file.getPath();
	}

	/** Silent MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, stereo: 417 bytes and 1152 samples each. */
	static byte[] mp3Frames(int count) {
		// Every 417-byte frame has its header in the first three bytes, and the rest is zero.
		byte[] data = new byte[count * 417];
		for (int i = 0; i < data.length; i += 417) {
			data[i] = (byte) 0xFF;
			data[i + 1] = (byte) 0xFB;
			data[i + 2] = (byte) 0x90;
		}
		return data;
	}

	/** Opens a file as gotoBookmark does. */
	private void open(String file, long from) throws PlayerException {
		player.setSettings(settings);
		player.setFileName(file);
		player.setUseFrom(from);
		// setUseFrom must come before open, which applies it.
		player.open();
	}

	@Test
	void openReportsTheLengthOfTheTrack() throws Exception {
		String file = wav(22050f, 1, 3.5);
		open(file, 0);
		// The 3.5-second file reports 3, a whole-second length rounded down.
		assertEquals(3, player.getLength());
		assertEquals(PlayerMode.STOPPED, player.getMode());
		assertEquals(List.of("open"), events);

		// the audio-book loader asks every file for its length
		TrackInfo wav = player.getTrackInfo(file);
		// The WAV bitrate is 22050 × 16 × 1 = 352800 bit/s, reported as 353 kbit/s.
		assertEquals(List.of(3L, 1, 22050, 353), List.of(wav.getTime(), wav.getChannels(), wav.getSamplerate(), wav.getBitrate()));
		Path mp3 = Files.write(dir.resolve("track.mp3"), mp3Frames(154));
		TrackInfo info = player.getTrackInfo(mp3.toString());
		// 154 frames × 1152 samples / 44100 Hz = 4.02 s, reported as 4.
		assertEquals(List.of(4L, 2, 44100, 128), List.of(info.getTime(), info.getChannels(), info.getSamplerate(), info.getBitrate()));

		// MPEG-2 Layer III (DAISY books), 32 kbit/s, 22.05 kHz, mono: 104 bytes and 576 samples a frame
		byte[] lsf = new byte[230 * 104];
		for (int i = 0; i < lsf.length; i += 104) {
			lsf[i] = (byte) 0xFF;
			lsf[i + 1] = (byte) 0xF3;
			lsf[i + 2] = (byte) 0x40;
			lsf[i + 3] = (byte) 0xC0;
		}
		TrackInfo mpeg2 = player.getTrackInfo(Files.write(dir.resolve("lsf.mp3"), lsf).toString());
		// 230 frames × 576 samples / 22050 Hz = 6.008 s, reported as 6.
		assertEquals(List.of(6L, 1, 22050, 32), List.of(mpeg2.getTime(), mpeg2.getChannels(), mpeg2.getSamplerate(), mpeg2.getBitrate()));
	}

	@Test
	void playAdvancesThePositionFromTheBookmark() throws Exception {
		Path mp3 = Files.write(dir.resolve("track.mp3"), mp3Frames(154));
		open(mp3.toString(), 1);
		// A start position fires a position event before open.
		assertEquals(List.of("position", "open"), events);
		assertEquals(1, player.getPosition());

		player.play();
		assertEquals(PlayerMode.PLAYING, player.getMode());
		Thread.sleep(1100);
		assertEquals(2, player.getPosition());
		// After about 1.1 s from 1 the position is 2, and 2 of 4 seconds gives 50 % progress.
		assertEquals(50, player.getProgress());
		assertTrue(events.contains("play"));
	}

	@Test
	void aChapterOpenedWithoutABookmarkStartsAtTheBeginning() throws Exception {
		player.setSettings(settings);
		player.setFileName(wav(8000f, 1, 2));
		player.open();
		assertEquals(0, player.getPosition());
		// Without setUseFrom the position is 0 and no position event fires.
		assertEquals(List.of("open"), events);
	}

	@Test
	void pauseHoldsResumeGoesOnStopRewinds() throws Exception {
		open(wav(8000f, 2, 5), 0);
		player.play();
		Thread.sleep(1100);
		player.pause();
		assertEquals(PlayerMode.PAUSED, player.getMode());
		Thread.sleep(1000);
		// Pausing at 1 keeps the position there during the second of waiting.
		assertEquals(1, player.getPosition());

		// play on a paused track fires "resume", not "play".
		player.play();
		assertEquals(PlayerMode.PLAYING, player.getMode());
		Thread.sleep(1000);
		assertEquals(2, player.getPosition());

		player.stop();
		assertEquals(PlayerMode.STOPPED, player.getMode());
		assertEquals(0, player.getPosition());
		// stop fires "stop" and then "position", because it rewinds to 0.
		assertEquals(List.of("open", "play", "pause", "resume", "stop", "position"), events);

		// Pausing a stopped track does nothing
		player.pause();
		assertEquals(PlayerMode.STOPPED, player.getMode());
	}

	@Test
	void forwardAndBackwardMoveByTheStepWithinTheTrack() throws Exception {
		open(wav(8000f, 1, 5), 0);
		player.forward();
		// With a step of 2 and a length of 5: 0 → 2 → 4 → 5, clamped at the end with 100 %
		// progress, then 5 → 3 → 1 → 0, clamped at the start. Each of the six moves fires a
		// position event, the clamped ones included.
		assertEquals(2, player.getPosition());
		player.forward();
		player.forward();
		assertEquals(5, player.getPosition());
		assertEquals(100, player.getProgress());
		player.backward();
		assertEquals(3, player.getPosition());
		player.backward();
		player.backward();
		assertEquals(0, player.getPosition());
		assertEquals(6, Collections.frequency(events, "position"));
	}

	@Test
	void fasterRaisesTheSpeedAndTheClock() throws Exception {
		settings.setLastSpeed(85);
		open(wav(8000f, 1, 5), 0);
		assertEquals(85, player.getSpeed());

		player.faster();
		// 85 + 10 = 95 is the top of the speed scale, so the second faster call leaves it at 95.
		assertEquals(95, player.getSpeed());
		assertTrue(player.getSpeedScale().isMaximum());
		player.faster();
		assertEquals(95, player.getSpeed());

		player.play();
		Thread.sleep(1100);
		// At speed 95 about 1.1 s of real time moves the position by 2, so the position clock runs
		// faster than real time.
		assertEquals(2, player.getPosition());

		player.resetSpeed();
		assertEquals(0, player.getSpeed());
		assertFalse(player.getSpeedScale().canReset());
		player.slower();
		assertEquals(-10, player.getSpeed());
		assertEquals(5, Collections.frequency(events, "speed"));
	}

	@Test
	void volumeStaysWithinTheScaleAndMuteRestoresIt() throws Exception {
		settings.setLastVolume(53);
		open(wav(8000f, 1, 2), 0);
		assertEquals(53, player.getVolume());

		// crossing the middle beeps (through the sound card stand-in where there is no sound card)
		player.quieter();
		// One quieter step takes off 10. mute drops the volume to 0, and a second mute restores
		// 43.
		assertEquals(43, player.getVolume());
		player.mute();
		assertEquals(0, player.getVolume());
		assertTrue(player.getVolumeScale().isMinimum());
		player.mute();
		assertEquals(43, player.getVolume());

		for (int i = 0; i < 7; i++) {
			player.louder();
		}
		// From 43 seven steps of 10 would pass 100, so the volume stops at the maximum, 100.
		assertEquals(100, player.getVolume());
		assertTrue(player.getVolumeScale().isMaximum());

		player.setVolume(59);
		assertEquals(59, player.getVolume());
		// resetVolume returns to 100, where the scale can no longer be reset.
		player.resetVolume();
		assertEquals(100, player.getVolume());
		assertFalse(player.getVolumeScale().canReset());
		assertEquals(13, Collections.frequency(events, "volume"));
	}

	@Test
	void reachingTheEndFiresEndOfFile() throws Exception {
		open(wav(8000f, 1, 3), 0);
		// Starts 1 second before the 3-second end, with resume.
		player.setPosition(player.getLength() - 1);
		player.resume();
		// the window's timer: once a second, here more often
		long until = System.currentTimeMillis() + 3000;
		// Polls the progress for up to 3 seconds, like the window's timer.
		while (player.getProgress() != 100 && System.currentTimeMillis() < until) {
			Thread.sleep(50);
		}
		assertEquals(PlayerMode.STOPPED, player.getMode());
		Thread.sleep(300);
		// Once the end is reached and the player has stopped, the position stays at the length, 3.
		assertEquals(3, player.getPosition());

		events.clear();
		// endsync fires position and then endfile, and rewinds to 0.
		player.endsync();
		assertEquals(List.of("position", "endfile"), events);
		assertEquals(0, player.getPosition());
	}

	@Test
	void missingOrNonAudioFilesGiveBassErrors() throws Exception {
		PlayerException missing = assertThrows(PlayerException.class, () -> open(dir.resolve("none.mp3").toString(), 0));
		// A missing file gives code 2 and leaves the player closed.
		assertEquals(2, missing.getErrorCode());
		assertFalse(player.isOpen());

		Path text = Files.writeString(dir.resolve("notes.mp3"), "Kapitel 1\nKein Ton hier.\n");
		PlayerException format = assertThrows(PlayerException.class, () -> open(text.toString(), 0));
		// Text under an .mp3 name gives code 41 both from open and from getTrackInfo.
		assertEquals(41, format.getErrorCode());
		assertEquals("Unsupported file format", format.getErrorDetails());
		assertEquals(41, assertThrows(PlayerException.class, () -> player.getTrackInfo(text.toString())).getErrorCode());
		// A failed open fires no listener event.
		assertTrue(events.isEmpty());
	}

	@Test
	void radioStreamOpensFromAUrl() throws Exception {
		// Port 0 lets the system pick a free port. /live answers with 20 MP3 frames.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/live", exchange -> {
			byte[] body = mp3Frames(20);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			player.setSettings(settings);
			player.setFileName(base + "/live");
			// Streams open with openURL instead of open.
			player.openURL();
			assertEquals(List.of("open"), events);
			player.play();
			assertEquals(PlayerMode.PLAYING, player.getMode());
			// Asking a stream for its length throws with code 37.
			assertEquals(37, assertThrows(PlayerException.class, () -> player.getLength()).getErrorCode());

			player.setFileName(base + "/gone");
			// No handler is set up for /gone, so the server answers 404, and openURL fails with
			// code 2, the same code as a missing file.
			assertEquals(2, assertThrows(PlayerException.class, () -> player.openURL()).getErrorCode());
		} finally {
			server.stop(0);
		}
	}

}
