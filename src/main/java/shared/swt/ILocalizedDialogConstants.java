/*
 * Supplies dialog button labels and dialog titles in German or English, chosen from the JVM's
 * user.language property.
 */
package shared.swt;

/**
 * Interface, das verschiedene Labels zur länderspezifischen Anzeige
 * von Text enthält.
 */
public interface ILocalizedDialogConstants {

    /**
     * Evaluated once at interface initialization, so all labels stay fixed for the run; any
     * language but "de" gets English.
     */
    public static final boolean isGerman = System.getProperty("user.language").equals("de");
    
    /* Dialogknopfkonstanten */
    public static final String CANCEL_LABEL = isGerman ? "&Abbrechen" : "&Cancel";
    public static final String OK_LABEL     = isGerman ? "&OK"        : "&Ok";
    
    /* Labelkonstanten */
    public static final String CONFIRM_TITLE = isGerman ? "Bestätigung"  : "Confirmation";
    public static final String ERROR_TITLE   = isGerman ? "Fehler" : "Error";
    public static final String INFO_TITLE    = isGerman ? "Information" : "Information";
    public static final String WARNING_TITLE = isGerman ? "Warnung" : "Warning";
	
}
