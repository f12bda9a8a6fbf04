package shared.sqlite;

import java.sql.SQLException;

import org.sqlite.SQLiteConfig;

import com.melderel.sqlite.SQLiteDatabase;

/**
 * Diese Klasse hält eine Datenbank offen.
 */
public abstract class SQLiteOpenHelper
{
    /**
     * URL für SQLite.
     */
    private final String URL = "jdbc:sqlite:";

    /**
     * Offene SQLite-Datenbank.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Besagt, ob eine SQLite-Datenbank initialisiert wird.
     */
    private boolean mIsInitializing;

    /**
     * Version der SQLite-Datenbank.
     */
    private int mNewVersion;

    /**
     * Dateipfad zur SQLite-Datenbank.
     */
    private String mPath;

    /**
     * Constructor der Klasse SQLiteOpenHelper.
     *
     * @param path - Dateiname der SQLite-Datenbank.
     * @param version - Version der SQLite-Datenbank.
     */
    public SQLiteOpenHelper(String path, int version)
    {
        // Parameter prüfen
        if (path == null)
        {
            throw new IllegalArgumentException("Path cannot be null.");
        }

        if (version < 1)
        {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }

        mDatabase = null;
        mIsInitializing = false;
        mNewVersion = version;

        // Ersetzen von "\" durch "/"
        mPath = path.replaceAll("\\\\", "/");
    }

    /**
     * Schliesst eine SQLite-Datenbank.
     *
     * @throws SQLException Wird geworfen, wenn eine Datenbank-Transaktion fehlgeschlagen ist.
     */
    public void close() throws SQLException
    {
        // Fehler melden
        if (mIsInitializing)
        {
            throw new IllegalStateException("Closed during initialization");
        }

        // Schliesst die SQLite-Datenbank
        if ((mDatabase != null) && (mDatabase.isOpen()))
        {
            mDatabase.close();
            mDatabase = null;
        }
    }

    /**
     * Liefert eine geöffnete SQLite-Datenbank als lesbar.
     *
     * @return Ein SQLiteDatabase Objekt, um die Datenbank zu lesen.
     * @throws SQLException Wird geworfen, wenn eine Datenbank-Transaktion fehlgeschlagen ist.
     */
    public SQLiteDatabase getReadableDatabase() throws SQLException
    {
        return openConnection(false);
    }

    /**
     * Liefert eine geöffnete SQLite-Datenbank als beschreibbar.
     *
     * @return Ein SQLiteDatabase Objekt, um die Datenbank zu lesen und schreiben.
     * @throws SQLException Wird geworfen, wenn eine Datenbank-Transaktion fehlgeschlagen ist.
     */
    public SQLiteDatabase getWritableDatabase() throws SQLException
    {
        return openConnection(true);
    }

    /**
     * Diese Methode konfiguriert die SQLite-Datenbank.
     *
     * @param db - SQLite-Datenbank die konfiguriert werden soll.
     * @throws SQLException Wird geworfen, wenn eine Datenbank-Transaktion fehlgeschlagen ist.
     */
    public void onConfigure(SQLiteDatabase db) throws SQLException
    {
    }

    /**
     * Diese Methode wird aufgerufen, wenn die SQLite-Datenbank erzeugt wird.
     *
     * @param db - SQLite-Datenbank die erzeugt wird.
     * @throws SQLException Wird geworfen, wenn eine Datenbank-Transaktion fehlgeschlagen ist.
     */
    public abstract void onCreate(SQLiteDatabase db) throws SQLException;

    /**
     * Diese Methode wird aufgerufen, wenn die Datenbankversion von "oldVersion" nach "newVersion" abgewertet wird.
     * Standardmäßig wird ein Datenbankdowngrade nicht unterstützt.
     * Überschreiben Sie diese Methode, um bestimmte Versionen abzuwerten.
     *
     * @param db - SQLite-Datenbank die heruntergestuft wird.
     * @param oldVersion Alte Version der Datenbank.
     * @param newVersion Neue Version der Datenbank.
     * @throws SQLException Wird geworfen, wenn eine Datenbank-Transaktion fehlgeschlagen ist.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException
    {
        throw new SQLException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    /**
     * Diese Methode wird aufgerufen, wenn die Datenbank geöffnet wird.
     *
     * @param db - Aufzurufende SQLite-Datenbank.
     * @throws SQLException Wird geworfen, wenn eine Datenbank-Transaktion fehlgeschlagen ist.
     */
    public void onOpen(SQLiteDatabase db) throws SQLException
    {
    }

    /**
     * Diese Methode wird aufgerufen, wenn die Datenbank hochgestuft wird.
     *
     * @param db - SQLite-Datenbank die hochgestuft wird.
     * @param oldVersion Alte Version der Datenbank.
     * @param newVersion Neue Version der Datenbank.
     * @throws SQLException Wird geworfen, wenn eine Datenbank-Transaktion fehlgeschlagen ist.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException;

    /**
     * Liefert eine geöffnete SQLite-Datenbank.
     *
     * @param writable - Soll die Datenbank als beschreibbar erzeugt werden?
     * @return Die geöffnete SQLite-Datenbank.
     * @throws SQLException Wird geworfen, wenn eine Datenbank-Transaktion fehlgeschlagen ist.
     */
    private SQLiteDatabase openConnection(boolean writable) throws SQLException
    {
        // Ist die SQLite-Datenbank bereits geoeffnet?
        if (mDatabase != null)
        {
            // Wurde die Datenbank geschlossen?
            if (!mDatabase.isOpen())
            {
                // Neuen Datenbankzeiger setzen
                mDatabase = null;
            }
            // Wird keine beschreibbare Datenbank benötigt
            // oder ist die Datenbank beschreibbar?
            else if (!writable || !mDatabase.isReadOnly())
            {
                // Liefert eine geöffnete SQLite-Datenbank
                return mDatabase;
            }
        }

        // Kollidierende Aufrufe erkennen!
        if (mIsInitializing)
        {
            throw new IllegalStateException("getDatabase called recursively");
        }

        // Geöffnete SQLite-Datenbank
        SQLiteDatabase db = mDatabase;

        try
        {
            mIsInitializing = true;

            // Ist bereits eine Datenbank geöffnet?
            if (db != null)
            {
                // Wird eine beschreibbare Datenbank benötigt, die aber nur lesbar ist?
                if (writable && db.isReadOnly())
                {
                    db.close();
                    mDatabase = null;
                    db = new SQLiteDatabase(URL, mPath);
                }
            }
            else
            {
                // Versuche eine beschreibbare Datenbank zu bekommen
                // uns scheitere im Falle des Misserfolgs
                try
                {
                    db = new SQLiteDatabase(URL, mPath);
                }
                catch (SQLException e)
                {
                    // Muss unabdingt eine beschreibbare Datenbank eingerichtet werden?
                    if (writable)
                    {
                        throw e;
                    }

                    // Erstelle eine reine Leseverbindung
                    SQLiteConfig config = new SQLiteConfig();
                    config.setReadOnly(true);
                    db = new SQLiteDatabase(URL, mPath, config.toProperties());
                }
            }

            // Konfiguration der Datenbank
            onConfigure(db);

            // Hole die Datenbankversion
            final int version = db.getVersion();

            // Wird ein Update benötigt?
            if (version != mNewVersion)
            {
                // Ist die Datenbank nur schreibgeschützt?
                if (db.isReadOnly())
                {
                    throw new SQLException("Can't upgrade read-only database from version " + version + " to " + mNewVersion + ": " + mPath);
                }

                // Beginne eine Transaktion
                db.beginTransaction();

                try
                {
                    // Wurde eine Datenbank erzeugt?
                    if (version == 0)
                    {
                        // Wird die Datenbank erzeugt
                        onCreate(db);
                    }
                    // Wurde eine Datenbank abgewertet?
                    else if (version > mNewVersion)
                    {
                        // Wird die Datenbankversion abgewertet
                        onDowngrade(db, version, mNewVersion);
                    }
                    // Ansonsten wurde die Datenbank aufgewertet
                    else
                    {
                        // Wird die Datenbankversion aufgewertet
                        onUpgrade(db, version, mNewVersion);
                    }

                    // Setze Version und markiere Transaktion als erfolgreich
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                }
                finally
                {
                    // Beende die Transaktion
                    db.endTransaction();
                }
            }

            // Wird die Datenbank geöffnet
            onOpen(db);

            // Setzte Datenbankzeiger und liefere geöffnete SQLite-Datenbank
            mDatabase = db;
            return db;
        }
        finally
        {
            mIsInitializing = false;

            // Liegt eine fehlerhafte Initialisierung vor?
            if ((db != null) && (db != mDatabase))
            {
                // Schliesst die SQLite-Datenbank
                db.close();
            }
        }
    }
}
