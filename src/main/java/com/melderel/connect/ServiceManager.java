/*
 * Keeps the registered external services and a list of cloud services, one of which is current.
 * The list starts with a NullConnector, which is selected at construction.
 */
package com.melderel.connect;

public class ServiceManager
{
    private ExternalServiceList services;
    private CloudServiceList cloudServices;
    private CloudService currentCloud;

    public ServiceManager()
    {
        this.services = new ExternalServiceList();
        this.cloudServices = new CloudServiceList();

        // Add static cloud services:
        this.cloudServices.add(new NullConnector());

        this.selectCloud(0);
    }

    public ExternalServiceList getServices()
    {
        return this.services;
    }

    public CloudServiceList getCloudServices()
    {
        return this.cloudServices;
    }

    public CloudService getCloud()
    {
        return this.currentCloud;
    }

    /**
     * An index outside the list, for example -1 or one equal to its size, selects entry 0 instead.
     */
    public void selectCloud(int serviceNo)
    {
        if ((serviceNo >= 0)
                && (serviceNo < this.cloudServices.size()))
            this.currentCloud = this.cloudServices.get(serviceNo);
        else
            // Fall back to the first service (NullConnector):
            this.currentCloud = this.cloudServices.get(0);
    }
}
