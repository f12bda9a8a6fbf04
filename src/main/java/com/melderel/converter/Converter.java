/*
 * Wraps a file or stream's content, as returned by CharsetUtils.convertToUtf8, in a one-element
 * array; the File overload opens and closes the stream around the InputStream overload.
 */
package com.melderel.converter;

import com.melderel.util.CharsetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Converter {

	public String[] toHTML(File file) throws Exception {

		try (FileInputStream fis = new FileInputStream(file)) {

			return toHTML(fis);
		}
	}

	public String[] toHTML(InputStream istream) throws Exception {

		return new String[] { CharsetUtils.convertToUtf8(istream) };
	}
}
