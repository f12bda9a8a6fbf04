/*
 * Holds the clip start and end values of one audio phrase, with no check on their range or order.
 */
package com.melderel.loader.smil;

public class AudioPhrase {
    private double clipBegin, clipEnd;

    public AudioPhrase(double clipBegin, double clipEnd) {
        this.clipBegin = clipBegin;
        this.clipEnd = clipEnd;
    }

    public double getClipBegin() {
        return clipBegin;
    }

    public double getClipEnd() {
        return clipEnd;
    }
}
