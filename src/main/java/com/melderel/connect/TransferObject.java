/*
 * Carries the settings and the medium library as the single object written to and read from the
 * sync file as JSON. After parsing, validateObject rejects integer settings outside their allowed
 * ranges, so pull stops before applying them.
 */
package com.melderel.connect;

import com.melderel.persist.Config;
import com.melderel.persist.JwaMediumList;

import java.io.InvalidObjectException;
import java.io.ObjectInputValidation;

public class TransferObject implements ObjectInputValidation
{
    private Config config;
    private JwaMediumList mediums;

    public TransferObject(Config config, JwaMediumList mediums)
    {
        this.config = config;
        this.mediums = mediums;
    }

    public Config getConfig()
    {
        return this.config;
    }

    public JwaMediumList getLibrary()
    {
        return this.mediums;
    }

    /**
     * Checks in order and throws on the first failure: startWindow 0 to 3, lastSpeed -95 to 95,
     * lastVolume 0 to 100, positionStep 1 to 999, and textView and treeState 0 or 1. For example,
     * a lastVolume of 101 fails with a message naming that field and value.
     */
    public void validateObject() throws InvalidObjectException
    {
        final int startWindow = this.config.getGeneral().getStartWindow();
        if ((startWindow < 0) || (startWindow > 3))
            throw new InvalidObjectException(
                    "Invalid value for startWindow: " + startWindow + ".");

        final int lastSpeed = this.config.getPlayer().getLastSpeed();
        if ((lastSpeed < -95) || (lastSpeed > 95))
            throw new InvalidObjectException(
                    "Invalid value for lastSpeed: " + lastSpeed + ".");
        final int lastVolume = this.config.getPlayer().getLastVolume();

        if ((lastVolume < 0) || (lastVolume > 100))
            throw new InvalidObjectException(
                    "Invalid value for lastVolume: " + lastVolume + ".");

        final int positionStep = this.config.getPlayer().getPositionStep();

        if ((positionStep < 1) || (positionStep > 999))
            throw new InvalidObjectException(
                    "Invalid value for positionStep: " + positionStep + ".");

        final int textView = this.config.getRedesign().getTextView();
        if ((textView < 0) || (textView > 1))
            throw new InvalidObjectException(
                    "Invalid value for textView: " + textView + ".");

        final int treeState = this.config.getRedesign().getTreeState();
        if ((treeState < 0) || (treeState > 1))
            throw new InvalidObjectException(
                    "Invalid value for treeState: " + treeState + ".");
    }
}
