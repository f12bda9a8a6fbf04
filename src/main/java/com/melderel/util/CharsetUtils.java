/*
 * Detects a text encoding with juniversalchardet and turns text into a UTF-8 string. convertToUtf8
 * buffers the whole stream, probes its charset, and re-encodes the bytes to UTF-8 when the
 * detected charset differs. It then strips a leading byte order mark, rewrites the first charset=
 * and encoding= declarations to utf-8, and trims the result. If the detector reports nothing,
 * UTF-8 is assumed.
 */
package com.melderel.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.mozilla.universalchardet.CharsetListener;
import org.mozilla.universalchardet.UniversalDetector;

public class CharsetUtils {

	public static final Charset DEFAULT = StandardCharsets.UTF_8;

	private CharsetUtils() {
		// Hide
	}

	public static String convertToUtf8(InputStream istream) throws IOException {
		byte[] allBytes = toByteArray(istream);

		Charset originalCharset = DEFAULT;
		// Probing works on a copy of the buffered bytes, so the original stream is read only once.
		try(ByteArrayInputStream bais = new ByteArrayInputStream(allBytes)) {
			originalCharset = proberCharset(bais);
		}

		if(!originalCharset.equals(DEFAULT)) {
			ByteBuffer bb = ByteBuffer.wrap(allBytes);
			CharBuffer cb = originalCharset.decode(bb);
			bb = DEFAULT.encode(cb);
			allBytes = bb.array();
		}

		String text = new String(allBytes, DEFAULT).replaceFirst("^\uFEFF", "");
		// Only the first match changes: charset=iso-8859-1" becomes charset=utf-8", so the
		// declared encoding matches the returned text.
		text = text.replaceFirst("charset=.+?\"", "charset=utf-8\"");
		text = text.replaceFirst("encoding=\".+?\"", "encoding=\"utf-8\"");
		return text.trim();
	}

	public static Charset proberCharset(File file) throws IOException {
		try(FileInputStream fis = new FileInputStream(file)) {
			return proberCharset(fis);
		}
	}

	public static Charset proberCharset(InputStream istream) throws IOException {
		CharsetReporter reporter = new CharsetReporter();
		UniversalDetector detector = new UniversalDetector(reporter);
		byte[] buffer = new byte[4096];
		int nread;
		// Reading stops at end of stream or as soon as the detector has decided, so large files
		// are not read in full.
		while((nread = istream.read(buffer)) > 0 && !detector.isDone()) {
			detector.handleData(buffer, 0, nread);
		}
		// dataEnd lets the detector report a guess even when the input ended before it was
		// certain.
		detector.dataEnd();
		return reporter.getCharset();
	}

	private static byte[] toByteArray(InputStream input) throws IOException {
		try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
			byte[] buffer = new byte[4 * 1024];
			int read;
			while((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			return output.toByteArray();
		}
	}

	/**
	 * Collects the detector's report, starting from UTF-8 so a silent detector still yields a
	 * charset.
	 */
	private static class CharsetReporter implements CharsetListener {
		private Charset charset;

		public CharsetReporter() {
			charset = DEFAULT;
		}

		public Charset getCharset() {
			return charset;
		}

		@Override
		public void report(String name) {
			charset = Charset.forName(name);
		}
	}
}
