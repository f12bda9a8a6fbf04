package com.melderel.util;

import java.io.File;
import java.util.Comparator;

/**
 * Ordnet Dateien nach ihrem Namen, ohne Beachtung der Gross-/Kleinschreibung und
 * Zahlen nach ihrem Wert ("Track 2" vor "Track 10"). Die Reihenfolge bestimmt die
 * Kapitelfolge und geht in die Pruefsumme der Medien ein: sie darf sich nie aendern.
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File file1, File file2) {
		String name1 = file1.getName();
		String name2 = file2.getName();
		int i = 0;
		int j = 0;
		while (i < name1.length() && j < name2.length()) {
			int end1 = chunkEnd(name1, i);
			int end2 = chunkEnd(name2, j);
			String chunk1 = name1.substring(i, end1);
			String chunk2 = name2.substring(j, end2);
			int result;
			if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
				result = compareNumbers(chunk1, chunk2);
			} else {
				result = chunk1.compareToIgnoreCase(chunk2);
			}
			if (result != 0) {
				return result;
			}
			i = end1;
			j = end2;
		}
		int result = (name1.length() - i) - (name2.length() - j);
		if (result != 0) {
			return result;
		}
		// gleichwertige Namen (z.B. "a01" und "A1") fest ordnen
		return name1.compareTo(name2);
	}

	// Ende des Abschnitts aus Ziffern bzw. aus anderen Zeichen
	private static int chunkEnd(String name, int start) {
		boolean digit = Character.isDigit(name.charAt(start));
		int end = start + 1;
		while (end < name.length() && Character.isDigit(name.charAt(end)) == digit) {
			end++;
		}
		return end;
	}

	// Zahlen beliebiger Laenge nach ihrem Wert vergleichen
	private static int compareNumbers(String number1, String number2) {
		String n1 = number1.replaceFirst("^0+(?=.)", "");
		String n2 = number2.replaceFirst("^0+(?=.)", "");
		if (n1.length() != n2.length()) {
			return n1.length() - n2.length();
		}
		return n1.compareTo(n2);
	}
}
