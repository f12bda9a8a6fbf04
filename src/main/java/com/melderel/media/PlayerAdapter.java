/*
 * Gives empty bodies to ten player listener callbacks, so a subclass overrides only the events it
 * needs.
 */
package com.melderel.media;

/**
 * Default player listener adapter.
 */
public abstract class PlayerAdapter implements PlayerListener {

    /**
     * Each handler here ignores its event and returns at once, so an override does not need to
     * call super.
     */
    @Override
    public void onClose(PlayerEvent e) {
    }

    @Override
    public void onEndFile(PlayerEvent e) {
    }

    @Override
    public void onNewPosition(PlayerEvent e) {
    }

    @Override
    public void onNewSpeed(PlayerEvent e) {
    }

    @Override
    public void onNewVolume(PlayerEvent e) {
    }

    @Override
    public void onOpen(PlayerEvent e) {
    }

    @Override
    public void onPause(PlayerEvent e) {
    }

    @Override
    public void onPlay(PlayerEvent e) {
    }

    @Override
    public void onResume(PlayerEvent e) {
    }

    @Override
    public void onStop(PlayerEvent e) {
    }

}
