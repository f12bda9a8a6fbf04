package shared.util;

public interface AllConstants
{
    /**
     * Ist der Platzhalter für leere Texte.
     */
    public final String PLACEHOLDER_FOR_EMPTY_TEXT = "-";
}
