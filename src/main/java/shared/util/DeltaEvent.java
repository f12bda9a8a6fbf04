package shared.util;

/**
 * Deltas werden immer dann verwendet, wenn eine Klasse bestimmte Operationen durchgeführt
 * hat, die zu einer Meldung an ausgewählte Beobachterklassen führt.
 */
public class DeltaEvent {
    
    private Object actedUpon;

    /**
     * 1-arg-Konstruktor, der das Objekt speichert, das verändert wurde.
     * 
     * @param receiver
     */
    public DeltaEvent(Object receiver) {
        actedUpon = receiver;
    }

    /**
     * 
     * @return  das Objekt, das verändert wurde.
     */
    public Object receiver() {
        return actedUpon;
    }
    
}
