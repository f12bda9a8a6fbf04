package shared.util;

/**
 * Einheitliches Interface für die Registrierung eines
 * IDeltaListeners. Beobachter eines Records oder eines Tables
 * leiten von diesem Interface ab.
 */
public interface IDeltaListener {

    /**
     * Nimmt ein Delta von einer beobachteten Klasse entgegen.
     * Der Beobachter prüft, ob das Delta überhaupt für ihn
     * von Interesse ist.
     * 
     * @param e
     */
    void add(DeltaEvent e);
    
    /**
     * Nimmt ein Delta von einer beobachteten Klasse, wenn ein
     * Eintrag oder mehrere Einträge aus dieser entfernt wurden.
     * 
     * @param e
     */
    void remove(DeltaEvent e);
    
}
