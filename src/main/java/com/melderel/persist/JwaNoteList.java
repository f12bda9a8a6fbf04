package com.melderel.persist;

/**
 * Liste von Notizen in den Kapiteln eines Mediums
 * 	
 * @see JwaCategory
 * @see JwaNote 
 */
public class JwaNoteList extends JwaBaseList<JwaNote> {

	private static final long serialVersionUID = 0;	
	
	/**
	 * Methode zum sequentiellen Durchsuchen der NotizenListe
	 * nach dem Kapitelindex
	 * 
	 * @param search Kapitelindex der gesuchten Notiz
	 * @return erste Notiz mit diesem Kapitelindex oder null
	 */
	public JwaNote findNoteByChapterNum(int search) {
		for (JwaNote note : this) {
			if (note.getChapterNumber() == search) {
				return note;
			}
		}
		return null;
	}

}
