/*
 * Checked exception for audio playback failures: the message is a localized text, while the
 * details and an optional numeric code are kept apart and appended by toString.
 */
package com.melderel.media;

import com.melderel.i18n.I18nModule;

/**
 * Ausnahme fuer Fehler bei der Audiowiedergabe
 */

public class PlayerException extends Exception {
	private static final long serialVersionUID = 0;
	
	private int errorCode;
	private String errorDetails;
	
	public PlayerException (String errorDetails){
		this(errorDetails, -1);
	}
	
	public PlayerException (String errorDetails, int errorCode){
		super(I18nModule.getString("audio_error"));
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
	}	
	
	public int getErrorCode(){
		return errorCode;
	}
	
	public String getErrorDetails(){
		return errorDetails;
	}

	@Override
	public String toString(){
		String result = super.toString() + " (" + errorDetails;
		// -1 stands for no code: details "x" with code 5 end in "(x:5)", with -1 only in "(x)".
		if (errorCode != -1){
			result += ":" + errorCode;
		}
		result += ")";
		return result;
	}
}
