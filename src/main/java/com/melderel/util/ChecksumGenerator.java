/*
 * Fingerprints a set of files by hashing their names and sizes with MD5, without reading file
 * contents. Files are collected with append, or taken from a single file or a directory's plain
 * files in isNotEqual. The list is sorted with FileComparator before hashing.
 */
package com.melderel.util;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChecksumGenerator {
	private List<File> collection;

	public ChecksumGenerator() {
		this.collection = new ArrayList<>();
	}

	public void append(File file) {
		collection.add(file);
	}

	public String generateMD5() throws NoSuchAlgorithmException {
		return generate(collection.toArray(new File[collection.size()]));
	}

	public boolean isNotEqual(File file, String checksumToCompare) {
		File[] fileList = null;

		// A directory contributes only the files directly inside it, not its subfolders.
		if(file.isDirectory()) {
			fileList = file.listFiles(new FilterClass.FilesOnlyFilter());
		} else {
			fileList = new File[] { file };
		}

		try {
			String md5Hash = generate(fileList);
			return !md5Hash.equals(checksumToCompare);
		} catch(NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the files are treated as changed.
			return true;
		}
	}

	private String generate(File[] fileList) throws NoSuchAlgorithmException {
		Arrays.sort(fileList, new FileComparator());

		StringBuilder input = new StringBuilder();
		for(File file : fileList) {
			// Entries are joined with no separator: a.mp3 of 1200 bytes and b.mp3 of 340 bytes
			// give a.mp3:1200b.mp3:340, encoded with the platform default charset.
			input.append(file.getName());
			input.append(":");
			input.append(Long.toString(file.length()));
		}

		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] messageDigest = md.digest(input.toString().getBytes());

		BigInteger number = new BigInteger(1, messageDigest);
		String md5Hash = number.toString(16);

		// BigInteger drops leading zero digits, so a digest whose first byte is 0x0a yields 31 hex
		// digits and is padded back to 32.
		while(md5Hash.length() < 32) {
			md5Hash = "0" + md5Hash;
		}

		return md5Hash.trim();
	}
}
