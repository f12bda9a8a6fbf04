/*
 * A do-nothing cloud service that shows the localized "none" option text as its label; each add,
 * transfer, listing, push and pull method returns at once without side effects or exceptions.
 */
package com.melderel.connect;

import com.melderel.i18n.I18nModule;
import com.melderel.persist.JwaMedium;

import java.io.File;

import shared.util.StringList;

public class NullConnector extends CloudService
{
    public NullConnector()
    {
        this.setText(I18nModule.getString("option_service_none"));
    }

    public void add(JwaMedium medium)
    {
    }

    public void downloadZipFile(File destination, String fileName) throws CloudException
    {
    }

    /**
     * Leaves the caller's list unchanged, so no remote zip files appear.
     */
    public void listZipFiles(StringList files) throws CloudException
    {
    }

    public void pull() throws CloudException
    {
    }

    public void push() throws CloudException
    {
    }

    public void uploadZipFile(File source, String fileName) throws CloudException
    {
    }
}
