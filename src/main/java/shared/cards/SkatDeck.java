package shared.cards;

/**
 * Diese Klasse definiert ein Skat-Kartendeck.
 */
public class SkatDeck extends Deck
{
    /**
     * Die definierten Farben der Karten.
     */
    private static final String[] COLORS = {"Kreuz", "Pik", "Herz", "Karo"};

    /**
     * Die definierten Bilder der Karten.
     */
    private static final String[] PICTURES = {"Bube", "Ass", "Zehn", "K\u00f6nig", "Dame", "Neun", "Acht", "Sieben"};

    /**
     * Constructor der Klasse SkatDeck.
     */
    public SkatDeck()
    {
        super(COLORS, PICTURES);
    }
}
