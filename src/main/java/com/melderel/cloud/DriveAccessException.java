package com.melderel.cloud;

/**
 * 
 * The DriveAccessException is thrown whenever an access to Dropbox fails.
 * 
 */
public class DriveAccessException extends Exception {
	
	/*
	 * Class members.
	 */
	private static final long serialVersionUID = 0L;
	
	/*
	 * Object methods.
	 */
	public DriveAccessException (String message) {
		this (message, null);
	}
	public DriveAccessException (String message, Throwable cause) {
		super (message, cause);
	}
	@Override
	public String toString() {
		String ret = super.toString();
		if (this.getCause() != null)
			ret += " (" + this.getCause().toString() + ")";
		return ret;
	}
}

/*
 * End of file.
 */
