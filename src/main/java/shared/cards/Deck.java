package shared.cards;

/**
 * Diese Klasse definiert ein Kartendeck.
 */
public abstract class Deck
{
    /**
     * Die definierten Farben der Karten.
     */
    private String[] colors;

    /**
     * Die definierten Bilder der Karten.
     */
    private String[] pictures;

    /**
     * Constructor der Klasse Deck.
     *
     * @param colors - Die definierten Farben der Karten.
     * @param pictures - Die definierten Bilder der Karten.
     */
    public Deck(String[] colors, String[] pictures)
    {
        this.colors = colors;
        this.pictures = pictures;
    }

    /**
     * Liefert die Größe des Kartendecks.
     *
     * @return Die Größe des Kartendecks als Integer.
     */
    public int getCapacity()
    {
        return colors.length * pictures.length;
    }

    /**
     * Liefert die Farben der Karten.
     *
     * @return colors - defnierte Farben der Karten.
     */
    public String[] getColors()
    {
        return colors;
    }

    /**
     * Liefert die Bilder der Karten.
     *
     * @return pictures - defnierte Bilder der Karten.
     */
    public String[] getPictures()
    {
        return pictures;
    }
}
