package com.melderel.persist;

/**
 * Liste der Tastenkuerzel.
 */
public class JwaShortcutList extends JwaBaseList<JwaShortcut> {

	private static final long serialVersionUID = 0L;

	/**
	 * Liefert das Tastenkuerzel mit der ID oder null
	 */
	public JwaShortcut findShortcutByID(long id) {
		for (JwaShortcut shortcut : this) {
			if (shortcut.getID() == id) {
				return shortcut;
			}
		}
		return null;
	}

	/**
	 * Liefert das Tastenkuerzel mit dem Accelerator oder null
	 * (kein Accelerator, also 0, gehoert keinem Tastenkuerzel)
	 */
	public JwaShortcut findShortcutByData(int data) {
		if (data == 0) {
			return null;
		}
		for (JwaShortcut shortcut : this) {
			if (shortcut.getData() == data) {
				return shortcut;
			}
		}
		return null;
	}

	/**
	 * Liefert eine tiefe Kopie: auch die Tastenkuerzel werden kopiert, damit
	 * Aenderungen an der Kopie die Originale nicht beruehren.
	 */
	@Override
	public Object clone() {
		JwaShortcutList copy = new JwaShortcutList();
		for (JwaShortcut shortcut : this) {
			copy.add(shortcut.copy());
		}
		return copy;
	}

}
