package com.britera.entity.db;

/**
 * The kind of a license; timerRun is the number of hours between two license checks.
 */
public class LicenseType {

    private int id;
    /**
     * Hours between two checks, e.g. 1 in the example; a new LicenseType starts at 0.
     */
    private int timerRun;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTimerRun() {
        return timerRun;
    }

    public void setTimerRun(int timerRun) {
        this.timerRun = timerRun;
    }
}
