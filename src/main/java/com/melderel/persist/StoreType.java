package com.melderel.persist;

/**
 * Art der Uebernahme beim Importieren. Die Ordnungszahl wird gespeichert,
 * die Reihenfolge darf sich daher nicht aendern.
 */
public enum StoreType {
	LINK_ONLY,//Nur verknuepfen
	MAKE_COPY;//In die Bibliothek kopieren

	private static StoreType[] cachedValues = null;

	public static StoreType valueOf(int ordinal){
		if (cachedValues == null){
			cachedValues = values();
		}
		return cachedValues[ordinal];
	}
}
