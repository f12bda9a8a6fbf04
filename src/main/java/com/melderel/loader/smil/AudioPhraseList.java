/*
 * List type for audio phrases that adds nothing to ArrayList's behavior.
 */
package com.melderel.loader.smil;

import java.util.ArrayList;

public class AudioPhraseList extends ArrayList<AudioPhrase> {
    private static final long serialVersionUID = 0L;
}
