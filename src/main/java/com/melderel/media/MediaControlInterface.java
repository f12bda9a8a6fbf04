package com.melderel.media;

/**
 * Interface to control a media device in order to access track informations.
 */
public interface MediaControlInterface {

    /**
     * Returns some informations about the track.
     *
     * @param fileName the resource for which information are returned
     *
     * @return track info
     *
     * @throws PlayerException errors
     */
    public abstract TrackInfo getTrackInfo(String fileName) throws PlayerException;

}
