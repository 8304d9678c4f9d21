/*
 * Id-only bean that ProductClassRest sends and receives as JSON.
 */
package com.britera.entity.db;

/**
 * A class of products.
 */
public class ProductClass {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
