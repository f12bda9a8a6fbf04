package com.melderel.media;

/**
 * Klasse, die ein von einem Player erzeugtes Ereignis kapselt.
 *
 * @see PlayerListener
 */

public class PlayerEvent {
	private HScale scale;

	/**
	 * Stream closed
	 */
	public static final int CLOSE = 0;

	/**
	 * End of the current stream reached
	 */
	public static final int ENDFILE = 1;
	
	/**
	 * New position
	 */
	public static final int NEWPOSITION = 2;

	/**
	 * New speed
	 */
	public static final int NEWSPEED = 3;

	/**
	 * New volume
	 */
	public static final int NEWVOLUME = 4;

	/**
	 * Stream opened.
	 */
	public static final int OPEN = 5;

	/**
	 * Stream paused
	 */
	public static final int PAUSE = 6;

	/**
	 * Stream start playing
	 */
	public static final int PLAY = 7;

	/**
	 * Playback continued
	 */
	public static final int RESUME = 8;

	/**
	 * Stream stopped
	 */
	public static final int STOP = 9;

	/**
	 * Creates an event without any change values.
	 */
	public PlayerEvent() {
		this(null);
	};

	/**
	 * @param scale
	 *            Parameter that contains actual informations about the changes
	 *            that has happened like new possition, speed or volume.
	 */
	public PlayerEvent(HScale scale) {
		this.scale = scale;
	}

	/**
	 * @return Value(s) of changes.
	 * @see HScale
	 */
	public HScale getScale() {
		return scale;
	}

}
