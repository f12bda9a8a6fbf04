package com.melderel.cloud;

import com.melderel.persist.Config;
import com.melderel.persist.JwaMediumList;

import java.io.InvalidObjectException;
import java.io.ObjectInputValidation;

/**
 * The TransferObject class is used to group all transferrable data into one class.
 * 
 * This class collects everything which is transferred over Dropbox. The DropboxSyncer converts it into a JSON
 * expression and stores that in a file in order to write and read to and from Dropbox.
 */
public class TransferObject implements ObjectInputValidation {
	
	/*
	 * Class members.
	 */
    private Config			config;			// this object contains anything which is related to configuration.
    private JwaMediumList	mediums;		// the media files to be transferred.
    
	/*
	 * Object methods.
	 */
	public TransferObject (Config config, JwaMediumList mediums) {
		super();
		this.config = config;
		this.mediums = mediums;
	}
	
	public Config getConfig() {
		return config;
	}

	public JwaMediumList getLibrary() {
		return mediums;
	}

	@Override
	public void validateObject() throws InvalidObjectException {
		int i = config.getGeneral().getStartWindow();
		if (i < 0 || i > 3)
			throw new InvalidObjectException ("Invalid value for startWindow: " + i + ".");

		i = config.getPlayer().getLastSpeed();
		if (i < 0 || i > 100)
			throw new InvalidObjectException ("Invalid value for lastSpeed: " + i + ".");

		i = config.getPlayer().getLastVolume();
		if (i < 0 || i > 100)
			throw new InvalidObjectException ("Invalid value for lastVolume: " + i + ".");

		i = config.getPlayer().getPositionStep();
		if (i < 1 || i > 999)
			throw new InvalidObjectException ("Invalid value for positionStep: " + i + ".");

		i = config.getRedesign().getTextView();
		if (i < 0 || i > 1)
			throw new InvalidObjectException ("Invalid value for textView: " + i + ".");

		i = config.getRedesign().getTreeState();
		if (i < 0 || i > 1)
			throw new InvalidObjectException ("Invalid value for treeState: " + i + ".");
	}
}

/*
 * End of file.
 */
