package shared.cards;

/**
 * Diese Klasse definiert eine Karte.
 */
public class Card
{
    /**
     * Die Farbe der Karte als Integer.
     */
    private int color;

    /**
     * Die Farbe der Karte als String.
     */
    private String colorString;

    /**
     * Die ID der Karte.
     * Hinweis: ident ist kurz für identifier (engl. Bezeichner)
     */
    private int ident;

    /**
     * Das Bild der Karte als Integer.
     */
    private int picture;

    /**
     * Das Bild der Karte als String.
     */
    private String pictureString;

    /**
     * Besagt, ob die Karte gewählt bzw. ausgewählt ist.
     */
    private boolean selected;

    /**
     * Constructor der Klasse Card.
     *
     * @param id Die ID der Karte.
     * @param deck Das Kartendeck, aus welchem die Karte stammt.
     */
    public Card(int id, Deck deck)
    {
        color = (id - 1) / deck.getPictures().length;
        colorString = deck.getColors()[color];
        ident = id;
        picture = (id - 1) % deck.getPictures().length;
        pictureString = deck.getPictures()[picture];
        selected = false;
    }

    /**
     * Liefert die Farbe der Karte.
     *
     * @return color - Farbe der Karte als Integer.
     */
    public int getColor()
    {
        return color;
    }

    /**
     * Liefert die Farbe der Karte.
     *
     * @return colorString - Farbe der Karte als String.
     */
    public String getColorString()
    {
        return colorString;
    }

    /**
     * Liefert die Identifikation der Karte.
     *
     * @return ident - ID der Karte.
     */
    public int getID()
    {
        return ident;
    }

    /**
     * Setzt die Identifikation der Karte.
     *
     * @param ident - ID der Karte.
     */
    public void setID(int ident)
    {
        this.ident = ident;
    }

    /**
     * Liefert die Bildzahl der Karte.
     *
     * @return picture - Bildzahl der Karte als Integer.
     */
    public int getPicture()
    {
        return picture;
    }

    /**
     * Liefert die Bildzahl der Karte.
     *
     * @return pictureString - Bildzahl der Karte als String.
     */
    public String getPictureString()
    {
        return pictureString;
    }

    /**
     * Liefert, ob die Karte gewählt bzw. ausgewählt ist.
     *
     * @return selected - Wahr, wenn die Karte gewählt bzw. ausgewählt ist.
     */
    public boolean getSelected()
    {
        return selected;
    }

    /**
     * Setzt, ob die Karte gewählt bzw. ausgewählt ist.
     *
     * @param selected - Wahr, wenn die Karte gewählt bzw. ausgewählt ist.
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Null-Objekt?
        if (obj == null)
        {
            // Keine gleichen Karten
            return false;
        }
        else
        {
            // Falscher Objekttyp?
            if (!(obj instanceof Card))
            {
                // Keine gleichen Karten
                return false;
            }

            // Äquivalentes Karte
            Card anotherCard = (Card)obj;

            // Die IDs sind gleich?
            if (getID() == anotherCard.getID())
            {
                // Gleiche Karten
                return true;
            }

            // Falls weder Null noch gleich,
            // sind keine gleichen Karten
            return false;
        }
    }

    @Override
    public String toString()
    {
        return colorString + " " + pictureString;
    }
}
