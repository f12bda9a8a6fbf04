package com.melderel.media;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Horizontal scale (slider), defined by a minimum, a maximum, a variable value and a (positive) increment.
 */
public class HScale {

	private int cur = Integer.MIN_VALUE, max, min, orig, step;

	/**
     * Creates an instance of this class.
     * 
     * @param minValue the minimum value
     * @param maxValue the maximum value
     */
	public HScale(int minValue, int maxValue) {

		max = maxValue;
		min = minValue;
		orig = Integer.MIN_VALUE;
		step = 10;
	}

	public int getCurrent() {
		
		return cur;
	}

	public void setCurrent(int current) {
		
		cur = current;
	}
	
	public void setCurrentToOriginal() {
		
		cur = orig;
	}
	
	public int getMaximum() {
		
		return max;
	}
	
	public int getMinimum() {
		
		return min;
	}
	
	public int getOriginal() {
		
		return orig;
	}
	
	public void setOriginal(int original) {
		
		orig = original;
	}
	
	public int getStep() {
		
		return step;
	}
	
	public void setStep(int stp) {
		
		step = stp;
	}

    /**
	 * Indicates whether this scale value can be reset.
	 * 
     * @return true if the original value differs from the current one, otherwise false
	 */
	public boolean canReset() {
		if (cur != orig) {
			return true;
		} else {
			return false;
		}
	}

    /**
	 * Gets the next lower value, given by the current value minus a defined value, and stores it.
	 * 
     * @return the lower value
	 */
	public int decrement() {
		int mean = (min + max) / 2;
		int old = cur;
		cur -= step;
		if (cur < min) {
			cur = min;
		}
		if (old > mean && cur <= mean) {
			tone();
		}
		return cur;
	}

    /**
	 * Gets the next higher value, given by the current value plus a defined value, and stores it.
	 * 
     * @return the higher value
	 */
	public int increment() {
		int mean = (min + max) / 2;
		int old = cur;
		cur += step;
		if (cur > max) {
			cur = max;
		}
		if (old < mean && cur >= mean) {
			tone();
		}
		return cur;
	}

    /**
	 * Indicates whether the current value is initialized, that is, within the limits of valid range.
	 * 
     * @return true if current is initialized, otherwise false
	 */
	public boolean isInitialized() {
		if (cur >= min && cur <= max) {
			return true;
		} else {
			return false;
		}
	}

    /**
	 * Returns whether the current value is at the maximum.
	 * 
     * @return true if the current value is the maximum, otherwise false
	 */
	public boolean isMaximum() {
		if (cur == max) {
			return true;
		} else {
			return false;
		}
	}

    /**
	 * Returns whether the current value is at the minimum.
	 * 
     * @return true if the current value is the minimum, otherwise false
	 */
	public boolean isMinimum() {
		if (cur == min) {
			return true;
		} else {
			return false;
		}
	}

    /**
	 * Sounds a tone notifying a change of level.
	 */
	private void tone() {

		tone(8000f, 2000, 100, 1.0);
	}

    /**
	 * Sounds a tone notifying a change of level.
	 * 
     * @param sampleRate the sampling frequency of the output
     * @param freq the frequency of the tone
     * @param msecs the duration of the tone in milliseconds
     * @param vol the volume
	 */
	private void tone(float sampleRate, int freq, int msecs, double vol) {

		byte[] buf = new byte[1];
		AudioFormat af = new AudioFormat(sampleRate, 8, 1, true, false);
		try {
			SourceDataLine sdl = AudioSystem.getSourceDataLine(af);
			sdl.open(af);
			sdl.start();
			for (int i = 0; i < msecs * 8; i++) {
				double angle = i / (sampleRate / freq) * 2.0 * Math.PI;
				buf[0] = (byte) (Math.sin(angle) * 127.0 * vol);
				sdl.write(buf, 0, 1);
			}
			sdl.drain();
			sdl.stop();
			sdl.close();
		} catch (LineUnavailableException ex) {
		}
	}

}
