package com.britera.entity.db;

/**
 * A purchase of a product.
 */
public class Purchase {

    /**
     * 0 until the server gives one; entries read back through getAll carry it.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
