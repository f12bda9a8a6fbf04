package com.melderel.persist;

import com.melderel.data.SupportedFormats;

import java.io.File;
import java.net.URI;
import java.util.Date;

import shared.util.FileHelper;

/**
 * Klasse, die die Eigenschaften eines im Objektbaum verwendeten Buches, 
 * das ueber seine Dateien definiert wird.
 * 
 * @see JwaCategory
 * @see JwaMediumList
 */
public class JwaMedium extends JwaItem implements Comparable<JwaMedium> {

	/*
	 * Felder
	 */
	/**
	 * Zugriffszeitpunkt
	 */
	private Date accessed = new Date();

	/**
	 * Liste der Lesezeichen
	 */
	private JwaBookmarkList bookmarks = new JwaBookmarkList();

	/**
	 * Pruefsumme zur Kennzeichnung eines Buches.
	 */
	private String checksum = "";

	/**
	 * Datei, die das Buch reprasentiert
	 */
	private transient File file = null;

	/**
	 * Letzte Position
	 */
	private JwaBookmark lastpos = new JwaBookmark();

	/**
	 * Liste von Notizen
	 */
	private JwaNoteList notes = new JwaNoteList();

	/**
	 * Dokumenttyp nach den in SupportedFormats spezifizierten Typen
	 */
	private transient SupportedFormats.DocType type = SupportedFormats.DocType.NONE;

	/**
	 * URI des Mediums
	 */
	private transient URI uri = null;

	/*
	 * Methoden
	 */

	/**
	 * Liefert den Zugriffszeitpunkt
	 * 
	 * @return Zugriffszeitpunkt
	 */
	public Date getAccessed() {
		return accessed;
	}

	/**
	 * Bestimmt den Zeitpunkt an dem auf das Buch zugegriffen wurde
	 */
	public void setAccessed(Date value) {
		accessed = value;
	}

	/**
	 * Liefert die Liste der Lesezeichen
	 * 
	 * @return Liste der Lesezeichen
	 */
	public JwaBookmarkList getBookmarks() {
		return bookmarks;
	}

	/**
	 * Liefert die Pruefsumme zur Kennzeichnung eines Buches.
	 * 
	 * @return Pruefsumme
	 */
	public String getChecksum() {
		return checksum;
	}

	/**
	 * Bestimmt die Pruefsumme zur Kennzeichnung eines Buches
	 */
	public void setChecksum(String value) {
		checksum = value;
	}

	/**
	 * Liefert die Mediums-Datei
	 * 
	 * @return Datei
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Bestimmt die Datei
	 */
	public void setFile(File value) {
		file = value;
	}

	/**
	 * Liefert die letzte Lesezeichenposition
	 * 
	 * @return Letzte Lesezeichenposition
	 */
	public JwaBookmark getLastPosition() {
		return lastpos;
	}

	/**
	 * Liefert die Liste der Notizen
	 * 
	 * @return Liste der Notizen
	 */
	public JwaNoteList getNotes() {
		return notes;
	}

	/**
	 * Liefert den Dokumenttyp nach den in SupportedFormats spezifizierten Typen
	 * 
	 * @return Dokumenttyp nach den in SupportedFormats spezifizierten Typen
	 * @see SupportedFormats
	 */
	public SupportedFormats.DocType getType() {
		return type;
	}

	/**
	 * Bestimmt den Dokumenttyp nach den in SupportedFormats spezifizierten Typen
	 */
	public void setType(SupportedFormats.DocType value) {
		type = value;
	}

	/**
	 * Liefert den URI 
	 * @return uri URI des Mediums
	 */
	public URI getURI() {
		return uri;
	}

	/**
	 * Bestimmt den URI des Mediums
	 */
	public void setURI(URI value) {
		uri = value;
	}

	/**
	 * Vergleicht das Dokument mit dem uebergebenen Dokument anhand des Titels
	 * 
	 * @param anotherMedium Dokument, das zum Vergleich herangezogen wird             
	 */


	@Override
	public int compareTo(JwaMedium anotherMedium) {
		if (anotherMedium == null) {
			return 1;
		} else {
			// Order is by title alone, ignoring case; it does not follow equals, which uses the
			// checksum, so different media with the same title compare as 0.
			return getText().compareToIgnoreCase(anotherMedium.getText());
		}
	}

	/**
	 * Diese Methode dient dem Loeschen der lokalen Daten des Mediums. Ein
	 * danach leerer uebergeordneter Ordner wird ebenfalls geloescht.
	 * 
	 * @return true, wenn die Daten geloescht werden konnten und
	 *         false, wenn nicht.
	 * @see FileHelper
	 */
	public boolean deleteLocalData() {
		// Local copy, so moving up to the parent folder never changes the field itself.
		File file = this.file;
		// Complex document types live in their own folder, so the whole folder is removed, not
		// only the file.
		if (getType().isComplex())
			file = file.getParentFile();
		boolean result = FileHelper.deleteDirectoryOrFile(file);
		// Requires setFile to have been called; with a null file, this line or the one above
		// throws NullPointerException.
		File parentFolder = file.getParentFile();
		// Only the parent of the deleted entry is checked; higher empty folders stay in place.
		if (FileHelper.isEmptyDirectory(parentFolder))
			FileHelper.deleteDirectoryOrFile(parentFolder);
		// The result reports only the main deletion; a failed removal of the empty parent is not
		// reported.
		return result;
	}

	/**
	 * Vergleicht das Objekt mit dem uebergebenen Objekt anhand der Pruefsumme
	 * 
	 * @param obj
	 *            Objekt, mit dem das JwaObject verglichen wird
	 *            
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!(obj instanceof JwaMedium)) {
			return false;
		} else {
			JwaMedium anotherMedium = (JwaMedium) obj;
			// Title, file, type and bookmarks are ignored; two media are equal when their
			// checksums match.
			return getChecksum().equals(anotherMedium.getChecksum());
		}
	}

}
