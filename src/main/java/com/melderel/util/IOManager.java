/*
 * File helpers: guessing a file's charset with juniversalchardet, reading and writing a raw
 * access-token file, and building an "author - title" label from a DAISY file or from an MP3
 * file's tags. readDaisy uses proberCharset to decode the file. Both label readers treat "-" as
 * empty and leave out the author part when the author is empty.
 */
package com.melderel.util;

import com.mscg.jID3tags.file.MP3File;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.CharsetListener;
import org.mozilla.universalchardet.UniversalDetector;

public class IOManager {
    private IOManager() { }

    /**
     * Feeds the file to the detector in 4096-byte chunks until end of file or until the detector
     * is done. It then returns the charset the detector reported, or UTF-8 if none was reported.
     */
    public static Charset proberCharset(File file) throws IOException {
        CharsetReporter reporter = new CharsetReporter();
        UniversalDetector detector = new UniversalDetector(reporter);
        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int nread;
            while ((nread = fis.read(buffer)) > 0 && !detector.isDone()) {
                detector.handleData(buffer, 0, nread);
            }
            // dataEnd lets the detector settle on a final guess from the data seen so far, which
            // it reports through the listener.
            detector.dataEnd();
            return reporter.getCharset();
        } finally {
            try {
                fis.close();
            } catch (IOException ignored) { }
        }
    }

    /**
     * Makes a single read into a 1024-byte buffer, so at most that many bytes are returned,
     * decoded with the platform's default charset.
     */
    public static String readAccessToken(String fileName) throws IOException {
        FileInputStream fis = new FileInputStream(fileName);
        try {
            byte[] buffer = new byte[1024];
            int nread = fis.read(buffer);
            if (0 >= nread) return "";      // Empty file
            return new String(buffer, 0, nread);
        } finally {
            try {
                fis.close();
            } catch (IOException ignored) { }
        }
    }

    /**
     * Scans the file line by line, stopping at a line that is exactly </head>, and keeps the last
     * dc:title and dc:creator content seen. Each pattern needs name before content, with one space
     * between them, on the same line. I/O errors are swallowed, and whatever was found by then is
     * used. For example, title "Book" with author "-" gives "Book", while author "Ann" gives "Ann
     * - Book".
     */
    public static String readDaisy(File file) {
        String title = "";
        String author = "";
        Pattern titlePattern = Pattern.compile("^.*?name=\"dc:title\" content=\"(.+?)\".*?$", Pattern.CASE_INSENSITIVE);
        Pattern authorPattern = Pattern.compile("^.*?name=\"dc:creator\" content=\"(.+?)\".*?$", Pattern.CASE_INSENSITIVE);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file), IOManager.proberCharset(file)));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // End of head
                    if (line.equalsIgnoreCase("</head>")) {
                        break;
                    }
                    Matcher m = titlePattern.matcher(line);
                    if (m.matches()) {
                        title = m.group(1).trim();
                    }
                    m = authorPattern.matcher(line);
                    if (m.matches()) {
                        author = m.group(1).trim();
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (IOException ignored) { }
            }
        } catch (IOException ignored) { }
        if (title.equals("-")) title = "";
        if (author.equals("-")) author = "";
        return author.equals("") ? title : (author + " - " + title);
    }

    /**
     * Uses the album tag as the title and falls back to the title tag only when the album is null;
     * the artist tag becomes the author.
     */
    public static String readMp3(File file) {
        String title = "";
        String author = "";
        MP3File mp3 = new MP3File(file);
        if (null != mp3) {
            String temp = mp3.getAlbum();
            if (null != temp) {
                title = temp.trim();
            } else {
                temp = mp3.getTitle();
                if (null != temp) {
                    title = temp.trim();
                }
            }
            temp = mp3.getArtist();
            if (null != temp) {
                author = temp.trim();
            }
        }
        if (title.equals("-")) title = "";
        if (author.equals("-")) author = "";
        return author.equals("") ? title : (author + " - " + title);
    }

    /**
     * Writes the token bytes in the platform's default charset and replaces any existing file
     * content.
     */
    public static void writeAccessToken(String fileName, String accessToken) throws IOException {
        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            byte[] buffer = accessToken.getBytes();
            fos.write(buffer);
            fos.flush();
        } finally {
            try {
                fos.close();
            } catch (IOException ignored) { }
        }
    }

    /**
     * Listener that keeps the last charset name reported by the detector, starting from UTF-8.
     */
    private static class CharsetReporter implements CharsetListener {
        private Charset charset = StandardCharsets.UTF_8;

        public CharsetReporter() { }

        public Charset getCharset() {
            return this.charset;
        }

        @Override
        public void report(String name) {
            // Charset.forName throws if the reported name is illegal or not supported by this
            // runtime.
            this.charset = Charset.forName(name);
        }
    }
}
