/*
 * Name-value record that the REST layer maps to and from JSON; id stays 0 on a record built
 * locally, and the test reads ids only from records fetched back with getAll.
 */
package com.britera.entity.db;

/**
 * A named configuration value kept by the server.
 */
public class Configuration {

    private int id;
    private String name;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
