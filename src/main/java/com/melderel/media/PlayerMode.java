package com.melderel.media;

/**
 * Modus eines AudioPlayers
 *
 */
public enum PlayerMode {
	PAUSED,
	PLAYING,
	STOPPED,
	UNSUPPORTED
}
