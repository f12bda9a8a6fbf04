package com.melderel.persist;

import shared.util.DeltaEvent;
import shared.util.IDeltaListener;
import shared.util.NullDeltaListener;
import shared.util.StringList;

/**
 * Die Klasse akzeptiert JwaCategories und JwaMediums und verwaltet
 * diese in jeweils zwei Listen.
 * 
 * @see JwaCategoryList
 * @see JwaMediumList
 * @see JwaItem
 */
public class JwaCategory extends JwaItem implements Comparable<JwaCategory> {

	/*
	 * Felder
	 */
	private JwaCategoryList categories = new JwaCategoryList(); //Liste aller JwaCategory-Objekte
	private IDeltaListener listener = NullDeltaListener.getSoleInstance();
	private JwaMediumList mediums = new JwaMediumList();//Liste aller JwaMedium-Objekte
	private boolean working = false; //Wenn true, werden alle Listener unterdrueckt

	/*
	 * Methoden
	 */
	/**
	 * method to add a JwaCategory to this category and at the same time set
	 * this category as its parent
	 * 
	 * @param category
	 *            a category to add as a subcategory
	 */
	public void addCategory(JwaCategory category) {
		category.setParent(this);
		categories.add(category);
		fireAdd(category);
	}

	/**
	 * Methode zum Setzen des IDeltaListeners. Er wird bei Aenderung
	 * an Kategorien und Medien aufgerufen.
	 * 
	 * @param listener Listener, der gesetzt wird.
	 * @see IDeltaListener
	 */
	public void addListener(IDeltaListener listener) {
		this.listener = listener;
	}

	/**
	 * Methode dient dem Hinzufuegen eines Buches zur Kategorieliste. 
	 * 
	 * @param medium  Das neue Buch das hinzugefuegt werden soll.
	 */
	public void addMedium(JwaMedium medium) {
		medium.setParent(this);
		mediums.add(medium);
		fireAdd(medium);
	}

	/**
	 * Unterdrueckt alle DeltaListeners auf dieser Kategorie, bis endWork
	 * aufgerufen wird.
	 * 
	 * @see #endWork(Object)
	 */
	public void beginWork() {
		working = true;
	}

	/**
	 * Sammelt alle Namen in einer bereitgestellten StringList rekursiv.
	 * Geht also alle Listen sowohl in den Medien, als auch in den Kategorien
	 * durch und fuegt deren Namen ein.
	 * 
	 * @param result StringList, in die das Ergebnis eingefuegt werden soll
	 */
	public void collectNamesRecursive(StringList result) {
		for (JwaCategory category : categories) {
			result.add(category.getText());
			category.collectNamesRecursive(result);
		}
		for (JwaMedium medium : mediums) {
			result.add(medium.getText());
		}
	}

	/**
	 * method to compare a category to another category by its title
	 * 
	 * @param anotherCategory
	 *            the category to be compared to this category
	 */

	@Override
	public int compareTo(JwaCategory anotherCategory) {

		if (anotherCategory == null) {
			return 1;
		}

		return (this.getText().compareToIgnoreCase(anotherCategory.getText()));
	}

	/**
	 * Loescht die lokalen Daten aller Medien dieser Kategorie und
	 * ihrer Unterkategorien.
	 * 
	 * @return Liefert false, falls mindestens ein Medium nicht geloscht werden
	 *         konnte
	 *         
	 * @see JwaMedium#deleteLocalData()      
	 */
	public boolean deleteLocalData() {
		return deleteLocalData(this);
	}
	
	/**
	 * Loescht die lokalen Daten aller Medien einer bestimmten Kategorie und
	 * ihrer Unterkategorien.
	 * 
	 * @see JwaMedium#deleteLocalData()
	 * @return Liefert false, falls mindestens ein Medium nicht geloscht werden
	 *         konnte
	 */
	public boolean deleteLocalData(JwaCategory removed) {
		boolean succeededForAll = true;
		
		for (JwaCategory category : removed.getCategories()) {
			if (!deleteLocalData(category)) {
				succeededForAll = false;
			}
		}
		
		for (JwaMedium medium : removed.getMediums()) {
			if (!medium.deleteLocalData()) {
				succeededForAll = false;
			}
		}
		return succeededForAll;
	}
	
	/**
	 * Hebt die Unterdrueckung der Listener auf und meldet das uebergebene
	 * Objekt als hinzugefuegt.
	 */
	public void endWork(Object item) {
		working = false;
		fireAdd(item);
	}

	/**
	 * Gibt eine Liste mit allen Items(buechern und kategorien)in der aktuellen Kategorie.
	 * 
	 * @return Liste mit allen Objekten in der Kategorie. JwaCategories kommen
	 *         in der Liste immer vor JwaMedia
	 */
	public JwaItemList getAllItems() {
		JwaItemList items = new JwaItemList();
		items.addAll(categories);
		items.addAll(mediums);
		return items;
	}

	/**
	 * method returns any Category on this category
	 * 
	 * @return all Categories on this category
	 */
	public JwaCategoryList getCategories() {
		return categories;
	}

	/**
	 * Mehtode gibt Buecher wieder, welche in der aktuelleln Kategorie sind.
	 * @return in dieser Kategorie gespeicherte Bucher
	 */
	public JwaMediumList getMediums() {
		return mediums;
	}

	/**
	 * Liefert die oberste Kategorie unterhalb der Wurzel, in der diese
	 * Kategorie liegt, bzw. diese selbst, wenn sie keinen Vorgaenger hat.
	 * @return oberste Kategorie
	 */
	public JwaCategory getTop() {
		JwaCategory top = this;
		if (!top.hasParent())
			return top;
		while (top.getParent().hasParent())
			top = (JwaCategory)top.getParent();
		return top;
	}

	/**
	 * methode zum sortierten Einfuegen einer Kategorie in die Liste
	 * @param category Kategorie, die hinzugefuegt wird
	 */
	public void insertCategory(JwaCategory category) {
		int index = categories.size();
		for (int i = 0; i < categories.size(); i++) {
			if (category.compareTo(categories.get(i)) < 0) {
				index = i;
				break;
			}
		}
		category.setParent(this);
		categories.add(index, category);
		fireAdd(category);
	}

	/**
	 * Methode zum sortierten einfuegen eines Mediums in die Liste.
	 * @param medium Medium das eingefuegt werden soll.
	 */
	public void insertMedium(JwaMedium medium) {
		int index = mediums.size();
		for (int i = 0; i < mediums.size(); i++) {
			if (medium.compareTo(mediums.get(i)) < 0) {
				index = i;
				break;
			}
		}
		medium.setParent(this);
		mediums.add(index, medium);
		fireAdd(medium);
	}

	/**
	 * Ueberpruefung, ob die Kategorie weder Kategorien noch Medien enthaelt.
	 * 
	 * @return Liefert true wenn die Liste leer ist, sonst false
	 */
	public boolean isEmpty() {
		
		if(!categories.isEmpty() || !mediums.isEmpty()) {
			return false;
		}else{
			return true;
		}
		
	}

	/**
	 * Methode zum entfernen einer Kategorie aus der Liste.
	 * @param category Kategorie, die aus der Liste entfernt werden soll.
	 */
	public void removeCategory(JwaCategory category) {
		categories.remove(category);
		fireRemove(category);
	}

	/**
	 * Methode zum Entfernen von IDeltaListeners.
	 * @param listener Listener der entfernt werden soll.
	 * @see IDeltaListener
	 */
	public void removeListener(IDeltaListener listener) {
		if (this.listener.equals(listener)) {
			this.listener = NullDeltaListener.getSoleInstance();
		}
	}

	/**
	 * Methode zum Entfernen von Medien aus der JwaMedienliste.
	 * @param medium Medium, das entfernt werden soll.
	 */
	public void removeMedium(JwaMedium medium) {
		mediums.remove(medium);
		fireRemove(medium);
	}

	/**
	 * Methode zum Auslesen der Anzahl der Medien und Kategorie-Eintraege in der gegebenen Kategorie.
	 */
	public int size() {
		return categories.size() + mediums.size();
	}
	
	//Nachricht an alle auf aenderungen in der Liste reagierenden Klassen
	private void fireAdd (Object added) {
		if (!working) {
			listener.add (new DeltaEvent(added));
		}
	}

	//Nachricht an alle auf aenderungen in der Liste reagierenden Klassen
	private void fireRemove (Object removed) {
		if (!working) {
			listener.remove (new DeltaEvent(removed));
		}
	}

}
