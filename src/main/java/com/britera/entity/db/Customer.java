package com.britera.entity.db;

/**
 * A customer of the licensed products.
 */
public class Customer {

    /**
     * A new Customer keeps id 0; the tests find no licenses for it.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
