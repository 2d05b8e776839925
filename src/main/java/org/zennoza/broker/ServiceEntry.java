package org.zennoza.broker;

import org.zennoza.serv.ReasoningService;

/**
 * This class represents an entry in the service registry.
 */
public class ServiceEntry {
    /**
     * Both fields are set only in the constructor.
     */
    private String id;
    private ReasoningService service;

    /**
     * Initializes a new instance of the ServiceEntry class.
     * @param id The ID of the entry.
     * @param service The service belonging to the entry.
     */
    public ServiceEntry(String id, ReasoningService service) {
        this.id = id;
        this.service = service;
    }

    /**
     * Gets the ID of the entry.
     * @return The ID of the entry.
     */
    public String getID() {
        return this.id;
    }

    /**
     * Gets the service belonging to the entry.
     * @return The service belonging to the entry.
     */
    public ReasoningService getService() {
        return this.service;
    }

    public String toString() {
        // Calls toString on id and service, so this throws NullPointerException if either was
        // constructed as null.
        return "entry: \n" + this.id.toString() + "\n" + this.service.toString();
    }

}
