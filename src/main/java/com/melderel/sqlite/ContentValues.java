package com.melderel.sqlite;

import java.util.HashMap;

/**
 * Diese Klasse definiert ein Objekt, das einen Datensatz für eine SQLite-Tabelle enthält.
 */
public class ContentValues extends HashMap<String, Object>
{
    /**
     * Für die Serialisierung.
     */
    private static final long serialVersionUID = 0L;
}
