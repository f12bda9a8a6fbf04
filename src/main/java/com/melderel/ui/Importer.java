/*
 * Holds one import job's choices (action code, input file, output and share folders, names already
 * in use) on top of the inherited import settings, and derives values from them. predictName
 * builds a title from the input file, using DAISY or MP3 tags where they apply, and makes it
 * unique against existingNames. getRelativeFileIfPossible strips a shared two-character Windows
 * prefix so a path can be stored relative to the output folder's drive.
 */
package com.melderel.ui;

import com.melderel.data.SupportedFormats;
import com.melderel.persist.ImportSettings;
import com.melderel.util.TagReader;

import java.io.File;

import shared.util.FileHelper;
import shared.util.OSUtils;
import shared.util.StringList;
import shared.ws.HtmlEditorKit;

public class Importer extends ImportSettings {
	public static final int ONE = 1;
	public static final int MORE = 2;
	public static final int EXTRACT = 3;
	public static final int CLOUD = 4;
	private int action;
	private StringList existingNames;
	private File inputFile;
	private File outputFolder;
	private File shareFolder;

	public Importer(int action, StringList existingNames, File inputFile, File outputFolder, File shareFolder, ImportSettings importSettings) {
		super(importSettings);
		this.action = action;
		this.existingNames = existingNames;
		this.inputFile = inputFile;
		this.outputFolder = outputFolder;
		this.shareFolder = shareFolder;
	}

	public int getAction() {
		return action;
	}

	public StringList getExistingNames() {
		return existingNames;
	}

	public File getInputFile() {
		return inputFile;
	}

	public File getOutputFolder() {
		return outputFolder;
	}

	/**
	 * On Windows the first two characters of both paths are compared, for example "C:\books\a.mp3"
	 * against output "C:\out", which gives "\books\a.mp3". The comparison is case-sensitive, so
	 * "c:" and "C:" do not match. On other systems the file is returned as given.
	 */
	public File getRelativeFileIfPossible(File file) {
		if (OSUtils.isWindows()) {
			String filepath = file.toString();
			String outputpath = this.outputFolder.toString();
			if (filepath.substring(0, 2).equals(outputpath.substring(0, 2)))
				return new File(filepath.substring(2));
			else
				return file;
		} else
			return file;
	}

	public File getShareFolder() {
		return shareFolder;
	}

	public String predictName() {
		return predictName(inputFile);
	}

	public String predictName(File theInputFile) {
		String suggest = "";
		if (SupportedFormats.isNCC(theInputFile))
			suggest = TagReader.readDaisy(theInputFile);
		else if (SupportedFormats.isMP3(theInputFile))
			suggest = TagReader.readMp3(theInputFile);
		else if (SupportedFormats.isPDF(theInputFile) || SupportedFormats.isPlainText(theInputFile) || SupportedFormats.isRichText(theInputFile))
			suggest = theInputFile.getName();
		// Used when no format-specific title was produced, for an unrecognised format or when
		// reading tags gave nothing.
		if (suggest.equals(""))
			suggest = FileHelper.getFilenameWithoutExtension(theInputFile);
		suggest = HtmlEditorKit.resolveEntities(suggest);
		suggest = FileHelper.removeInvalidChars(suggest);
		String newSuggest = suggest;
		int num = 1;
		// Numbers start at 1 and count up until free. If "Book" and "Book 1" both exist, the
		// result is "Book 2".
		while (existingNames.contains(newSuggest))
			newSuggest = suggest + " " + Integer.toString(num++);
		return newSuggest;
	}
}
