package com.melderel.persist;

import shared.util.DeltaEvent;
import shared.util.IDeltaListener;
import shared.util.NullDeltaListener;

/**
 * Stellt eine Liste der zuletzt geoeffneten Buecher zur Verfuegung.
 * Die Buecher werden nach Zugriffszeit sortiert.
 * Zuletzt geoeffnete Buecher sind weiter oben.
 * 
 * @see JwaMedium
 */
public class JwaLastMediumList extends JwaMediumList {
  private static final long serialVersionUID = 0;

  private IDeltaListener listener = NullDeltaListener.getSoleInstance();

  /**
   * Fuegt ein Medium hinzu. Falls es schon vorhanden ist wird es verschoben und
   * die Liste wird nach Zugriffszeit sortiert. Wenn die Liste danach mehr als 20
   * Eintraege hat wird das letzte Element geloescht.
   * 
   * @param element
   *          Das Medium das hinzugefuegt werden soll.
   */
  @Override
  public boolean add(JwaMedium element) {
    for (int i = 0; i < size(); i++) {
      if (element == get(i)) {
        remove(i);
        break;
      }
    }
    int index = size();
    for (int i = 0; i < size(); i++) {
      if (element.getAccessed().after(get(i).getAccessed())) {
        index = i;
        break;
      }
    }
    add(index, element);
    if (size() > 20) {
      remove(size() - 1);
    }
    fireAdd(element);
    return true;
  }

  /**
   * Methode zum Setzen des IDeltaListeners. Er wird beim Hinzufuegen
   * von Medien aufgerufen.
   * 
   * @param listener
   * @see IDeltaListener
   */
  public void addListener(IDeltaListener listener) {
    this.listener = listener;
  }

  /**
   * Methode zum Entfernen von IDeltaListeners.
   * 
   * @param listener
   *          Listener der entfernt werden soll.
   * @see IDeltaListener
   */
  public void removeListener(IDeltaListener listener) {
    if (this.listener.equals(listener)) {
      this.listener = NullDeltaListener.getSoleInstance();
    }
  }

  /**
   * Nachricht an alle auf aenderungen in der Liste reagierenden Klassen
   * 
   * @param added
   *          Objekt, das hinzugefuegt wurde.
   * @see IDeltaListener
   */
  private void fireAdd(Object added) {
    listener.add(new DeltaEvent(added));
  }
}
