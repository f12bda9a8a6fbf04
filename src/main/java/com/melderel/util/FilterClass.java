/*
 * File filters for directory listings: matching a reference file's extension, accepting only files
 * or only folders, and matching names against a per-document-type pattern.
 */
package com.melderel.util;

import com.melderel.data.SupportedFormats;
import com.melderel.data.SupportedFormats.DocType;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

import shared.util.FileHelper;

public class FilterClass {

	private FilterClass() {
		// Hide
	}

	public static class ExtensionEqualFilter implements FileFilter {
		private String referenceExt;

		public ExtensionEqualFilter(File referenceFile) {
			referenceExt = FileHelper.getExtension(referenceFile);
		}

		@Override
		public boolean accept(File pathname) {
			String ext = FileHelper.getExtension(pathname);
			// Extensions are compared ignoring case, so MP3 and mp3 match.
			return ext.equalsIgnoreCase(referenceExt);
		}
	}

	public static class FilesOnlyFilter implements FileFilter {

		public FilesOnlyFilter() {
		}

		@Override
		public boolean accept(File pathname) {
			return pathname.isFile();
		}

	}

	public static class FoldersOnlyFilter implements FileFilter {

		public FoldersOnlyFilter() {
		}

		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}

	}

	/**
	 * Accepts a name only if the whole name matches the pattern, since String.matches anchors at
	 * both ends.
	 */
	public static class TypeDependentFilter implements FilenameFilter {
		private String extensions;

		public TypeDependentFilter(DocType type) {
			// RADIO gets an empty pattern instead of a lookup; every other type takes its regex
			// from SupportedFormats.
			extensions = type == DocType.RADIO ? "" : SupportedFormats.getExtensionsAsRegex(type);
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.matches(extensions);
		}

	}
}
