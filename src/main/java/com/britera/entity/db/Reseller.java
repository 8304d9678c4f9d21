/*
 * Id-only bean that ResellerRest sends and receives; serial creation can name one.
 */
package com.britera.entity.db;

/**
 * A reseller of products.
 */
public class Reseller {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
