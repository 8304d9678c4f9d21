package com.britera.entity.db;

/**
 * The access level of a user.
 */
public class UserLevel {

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
