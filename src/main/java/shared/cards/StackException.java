package shared.cards;

/**
 * Diese Klasse definiert eine Stapelausnahme.
 */
public class StackException extends Exception
{
    /**
     * Für die Serialisierung.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Constructor der Klasse StackException.
     *
     * @param message - Grund des Problems.
     */
    public StackException(String message)
    {
        super(message);
    }
}
