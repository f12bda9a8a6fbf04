package com.melderel.persist;

/**
 * Exception die geworfen wird, wenn ein schwerwiegender Fehler in
 * der Datenbank auftritt
 * 
 */
public class DBRuntimeException extends Exception {

	private static final long serialVersionUID = 0L;
	
	/**
	 * Konstruktor erzeugt Ausnahmefehler mit der Angabe einer Fehlermeldung
	 */
	public DBRuntimeException(String message){
		this(message, null);
	}
	
	/**
	 * Konstruktor erzeugt Ausnahmefehler mit der Angabe der 
	 * 	      Fehlermeldung und einer zu Grunde liegenden
	 *        Ausnahme
	 */
	public DBRuntimeException(String message, Throwable cause){
		super(message, cause);
	}

	/**
	 * Liefert die Fehlermeldung
	 */
	@Override
	public String toString(){
		String result = super.toString();
		if (getCause() != null){
			result += " (" + getCause().toString() + ")";
		}
		return result;
	}
}
