/*
 * Holds the track details of an audio stream, which are set once by the constructor and only read
 * back through getters.
 */
package com.melderel.media;

/**
 * Trackinformationen eines Audiostroms.
 */

public class TrackInfo {

	private int bitrate;
	private int chan;
	private int freq;
	private long time;

	/**
	 * Argument order is time, channels, sampling rate, bitrate, which differs from the field
	 * order.
	 */
	public TrackInfo(long time_s, int channels, int sampling, int bitrate_s){
		
		time = time_s;
		chan = channels;
		freq = sampling;
		bitrate = bitrate_s;
		
	}
		
	public int getBitrate(){
		return bitrate;
	}
	
	public int getChannels(){
		return chan;
	}
	
	public int getSamplerate(){
		return freq;
	}
	
	public long getTime(){
		return time;
	}

}
