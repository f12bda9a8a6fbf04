package shared.cards;

import java.util.ArrayList;
import java.util.Random;

import shared.util.DeltaEvent;
import shared.util.IDeltaListener;
import shared.util.NullDeltaListener;

/**
 * Diese Klasse definiert einen Kartenstapel.
 */
public class Stack extends ArrayList<Card>
{
    /**
     * Für die Serialisierung.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Das Kartendeck, aus welcher die Stapelkarten stammen.
     */
    private Deck deck;

    /**
     * Reagiert auf das Hinzufügen und Entfernen von Karten.
     */
    private IDeltaListener listener;

    /**
     * Constructor der Klasse Stack.
     *
     * @param deck - Das Kartendeck, aus welchem die Stapelkarten stammen.
     */
    public Stack(Deck deck)
    {
        this(deck, false);
    }

    /**
     * Constructor der Klasse Stack.
     *
     * @param deck - Das Kartendeck, aus welchem die Stapelkarten stammen.
     * @param prefill - Wahr, wenn der Stapel vorbestückt werden soll.
     */
    public Stack(Deck deck, boolean prefill)
    {
        this.deck = deck;
        listener = NullDeltaListener.getSoleInstance();
        
        if (prefill)
        {
            for (int i = 1; i <= getDeck().getCapacity(); i++)
            {
                add(new Card(i, getDeck()));
            }
        }
    }

    /**
     * Fügt einen Lauscher hinzu.
     *
     * @param listener - Reagiert auf das Hinzufügen und Entfernen von Karten.
     */
    public void addListener(IDeltaListener listener)
    {
        this.listener = listener;
    }

    /**
     * Liefert alle Karten einer Farbe aus dem Stapel.
     *
     * @param color - Die Farbe, nach der der Stapel durchsucht werden soll.
     * @return Stapel mit allen Karten dieser Farbe.
     */
    public Stack allCardsOfColor(String color)
    {
        Stack stack = new Stack(deck);

        for (Card card : this)
        {
            if (card.getColorString().equals(color))
            {
                stack.add(card);
            }
        }

        return stack;
    }

    /**
     * Liefert alle Karten eines Bildes aus dem Stapel.
     *
     * @param picture - Das Bild, nach der der Stapel durchsucht werden soll.
     * @return Stapel mit allen Karten dieses Bildes.
     */
    public Stack allCardsOfPicture(String picture)
    {
        // Zwischenspeicher für die gleichnamigen Karten
        final Stack stack = new Stack(deck);

        for (Card card : this)
        {
            // Bild gleich?
            if (card.getPictureString().equals(picture))
            {
                // Karte hinzufügen
                stack.add(card);
            }
        }

        // Gibt gleichnamige Karten zurück
        return stack;
    }

    /**
     * Prüft, ob eine Karte existiert.
     * Unabhängig von der Position der Karte.
     *
     * @param search - Die Beschreibung der Karte im Format "Farbe Bild".
     * @return Wahr, wenn die Karte existiert.
     */
    public boolean containsString(String search)
    {
        // Hat diese Karte bereits existiert?
        if ((findCard(search)) != null)
        {
            // Die Karte existiert
            return true;
        }

        // Die Karte existiert nicht
        return false;
    }

    /**
     * Zählt die Anzahl der Karten in einer Farbe auf dem Stapel.
     *
     * @param color - Die Farbe, nach der der Stapel durchsucht werden soll.
     * @return Anzahl der Karten dieser Farbe auf dem Stapel.
     */
    public int countColor(String color)
    {
        // Zähler für die Gleichheit
        int count = 0;

        for (Card card : this)
        {
            // Farbe gleich?
            if (card.getColorString().equals(color))
            {
                // Zähler erhöhen
                count++;
            }
        }

        // Gibt die Anzahl der gleichnamigen Karten zurück
        return count;
    }

    /**
     * Zählt die Anzahl der Karten in einem Bild auf dem Stapel.
     *
     * @param picture - Das Bild, nach der der Stapel durchsucht werden soll.
     * @return Anzahl der Karten dieses Bildes auf dem Stapel.
     */
    public int countPicture(String picture)
    {
        // Zähler für die Gleichheit
        int count = 0;

        for (Card card : this)
        {
            // Bild gleich?
            if (card.getPictureString().equals(picture))
            {
                // Zähler erhöhen
                count++;
            }
        }

        // Gibt die Anzahl der gleichnamigen Karten zurück
        return count;
    }

    /**
     * Liefert die gesuchte Karte.
     *
     * @param search - Die Beschreibung der Karte im Format "Farbe Bild".
     * @return Die gefundene Karte oder Null, falls nichts gefunden wurde.
     */
    public Card findCard(String search)
    {
        // Stapelkarten durchlaufen
        for (Card card : this)
        {
            // Ist dieses die gesuchte Karte?
            if (card.toString().equals(search))
            {
                // Gibt die gefundene Karte zurück
                return card;
            }
        }

        // Gibt Null zurück, falls nichts gefunden wurde
        return null;
    }

    /**
     * Setzt eine gewählte Karte eine Position nach unten.
     *
     * @param card - Karte, die nach unten gelegt werden soll.
     * @throws StackException - Wird geworfen, wenn sich diese Karte bereits ganz unten befindet.
     */
    public void flipDown(Card card) throws StackException
    {
        // Position durchsuchen
        for (int i = 0; i < size(); i++)
        {
            // Für die aktuelle Position: Karte gleich?
            if (get(i).equals(card))
            {
                // Befindet sich die Karte nicht bereits am Ende?
                if (i < (size() - 1))
                {
                    // Karte eine Position nach unten setzen und dies melden
                    Card temp = remove(i);
                    add(i + 1, temp);
                    fireAdd(temp);
                    break;
                }
                else
                {
                    throw new StackException("Die Karte steht bereits am Ende.");
                }
            }
        }
    }

    /**
     * Setzt eine gewählte Karte ganz nach unten.
     *
     * @param card - Karte, die nach unten gelegt werden soll.
     * @throws StackException - Wird geworfen, wenn sich diese Karte bereits ganz unten befindet.
     */
    public void flipLast(Card card) throws StackException
    {
        // Position durchsuchen
        for (int i = 0; i < size(); i++)
        {
            // Für die aktuelle Position: Karte gleich?
            if (get(i).equals(card))
            {
                // Befindet sich die Karte nicht bereits am Ende?
                if (i < (size() - 1))
                {
                    // Karte ganz unten ablegen und dies melden
                    Card temp = remove(i);
                    add(size(), temp);
                    fireAdd(temp);
                    break;
                }
                else
                {
                    throw new StackException("Die Karte steht bereits am Ende.");
                }
            }
        }
    }

    /**
     * Setzt eine gewählte Karte ganz nach oben.
     *
     * @param card - Karte, die nach oben gelegt werden soll.
     * @throws StackException - Wird geworfen, wenn sich diese Karte bereits ganz oben befindet.
     */
    public void flipFirst(Card card) throws StackException
    {
        // Position durchsuchen
        for (int i = 0; i < size(); i++)
        {
            // Für die aktuelle Position: Karte gleich?
            if (get(i).equals(card))
            {
                // Befindet sich die Karte nicht bereits am Anfang?
                if (i > 0)
                {
                    // Karte ganz oben ablegen und dies melden
                    Card temp = remove(i);
                    add(0, temp);
                    fireAdd(temp);
                    break;
                }
                else
                {
                    throw new StackException("Die Karte steht bereits am Anfang.");
                }
            }
        }
    }

    /**
     * Setzt eine gewählte Karte eine Position nach oben.
     *
     * @param card - Karte, die nach oben gelegt werden soll.
     * @throws StackException - Wird geworfen, wenn sich diese Karte bereits ganz oben befindet.
     */
    public void flipUp(Card card) throws StackException
    {
        // Position durchsuchen
        for (int i = 0; i < size(); i++)
        {
            // Für die aktuelle Position: Karte gleich?
            if (get(i).equals(card))
            {
                // Befindet sich die Karte nicht bereits am Anfang?
                if (i > 0)
                {
                    // Karte eine Position nach oben setzen und dies melden
                    Card temp = remove(i);
                    add(i - 1, temp);
                    fireAdd(temp);
                    break;
                }
                else
                {
                    throw new StackException("Die Karte steht bereits am Anfang.");
                }
            }
        }
    }

    /**
     * Liefert das Kartendeck, aus welcher die Stapelkarten stammen.
     *
     * @return - Das Kartendeck, aus welchem die Stapelkarten stammen.
     */
    public Deck getDeck()
    {
        return deck;
    }

    /**
     * Legt die gewünschte Anzahl an Karten vom Stapelanfang auf den übergebenen Stapel.
     *
     * @param dest - Stapel zu welchem die angegebene Anzahl an Karten verschoben werden soll.
     * @param count - Anzahl an Karten, die verschoben werden sollen.
     */
    public void moveOnTop(Stack dest, int count)
    {
        // Die ersten Karten auf den anderen Stapel legen
        for (int i = 1; i <= count; i++)
        {
            // Erste Karte entfernen und dem anderen Stapel hinzufügen
            Card card = remove(0);
            dest.add(card);
        }

        // Dies melden
        dest.fireAdd();
        fireRemove();
    }

    /**
     * Legt alle selektierten Karten auf den übergebenen Stapel.
     *
     * @param dest - Stapel, zu welchem alle selektierten Karten verschoben werden sollen.
     */
    public void moveSelected(Stack dest)
    {
        // Direkt durchgehen
        for (int i = 0; i < size();)
        {
            // Ist die Karte selektiert?
            if (get(i).getSelected())
            {
                // Verschieben und Selektion aufheben
                Card card = remove(i);
                card.setSelected(false);
		        dest.add(card);
            }
            else
            {
		        i++;
            }
        }

        // Dies melden
        dest.fireAdd();
        fireRemove();
    }

    /**
     * Entfernt einen Lauscher.
     *
     * @param listener - Reagiert auf das Hinzufügen und Entfernen von Karten.
     */
    public void removeListener(IDeltaListener listener)
    {
        if (this.listener.equals(listener))
        {
            this.listener = NullDeltaListener.getSoleInstance();
        }
    }

    /**
     * Setzt den Inhalt gemischt auf den Stapel.
     */
    public void shuffle()
    {
        // Zwischenspeicher für die Mischung
        int capacity = deck.getCapacity();
        Random rand = new Random();

        // Das Kartendeck gemischt dem Stapel hinzufügen
        for (int i = 1; i <= capacity; i++)
        {
            // Ein neues ID ziehen, solange bis es noch nicht gezogen wurde
            Card card;

            do
            {
                // Ein neues ID heraussuchen
                int id = rand.nextInt(capacity) + 1;
                card = new Card(id, deck);

                // Ist schon vorhanden?
            } while (contains(card));

            // Karte hinzufügen
            add(card);
        }
    }

    /**
     * Sortiert die übergebenen Karten in der Reihenfolge der Stapelkarten.
     *
     * @param cards - Stapel, der nach der Reihenfolge dieses Stapels sortiert werden soll.
     */
    public void sort(Stack cards)
    {
        // Stapelkarten durchlaufen
        for (Card patternCard : this)
        {
            // Übergebene Karten durchlaufen und die gefundene
            // Karte an das Ende des übergebenen Stapels legen
            for (Card card : cards)
            {
                // Wurde die gleiche Karte gefunden?
                if (card.equals(patternCard))
                {
                    try
                    {
                        // Karte an das Ende des übergebenen Stapels legen
                        cards.flipLast(card);
                    }
                    catch (StackException e)
                    {
                        // Die Karte liegt bereits am Ende
                    }

                    break;
                }
            }
        }
    }

    /**
     * Sendet allen Reaktoren das Hinzufügen von Karten.
     */
    private void fireAdd()
    {
	    listener.add(new DeltaEvent(null));
    }

    /**
     * Sendet allen Reaktoren das Hinzufügen dieser Karte.
     *
     * @param card - Die Karte, welche hinzugefügt wurde.
     */
    private void fireAdd(Card card)
    {
        listener.add(new DeltaEvent(card));
    }

    /**
     * Sendet allen Reaktoren das Entfernen von Karten.
     */
    private void fireRemove()
    {
        listener.remove(new DeltaEvent(null));
    }
}
