package com.melderel.ui;

import com.melderel.persist.JwaItem;

import java.io.File;

/**
 * Bundles an action code, input item and output folder; all three are set only in the constructor
 * and have no setters.
 */
public class Exporter {
    public static final int CLOUD = 1;

    private int action;
    private JwaItem inputItem;
    private File outputFolder;

    /**
     * Stores any int as the action without checking it against CLOUD, and stores null arguments as
     * given.
     */
    public Exporter(int action, JwaItem inputItem, File outputFolder) {
        this.action = action;
        this.inputItem = inputItem;
        this.outputFolder = outputFolder;
    }

    public int getAction() {
        return action;
    }

    public JwaItem getInputItem() {
        return inputItem;
    }

    public File getOutputFolder() {
        return outputFolder;
    }
}
