/*
 * Holds three integer complaint counters, read by field name. Each counter is 0 when its key is
 * missing, since an int field defaults to 0.
 */
package me.rentanex.prince.model;

import java.io.Serializable;

public class Complaints implements Serializable {
    private int abuse;
    private int blabla;
    private int porn;

    public int getAbuse() {
        return abuse;
    }

    public void setAbuse(int abuse) {
        this.abuse = abuse;
    }

    public int getBlabla() {
        return blabla;
    }

    public void setBlabla(int blabla) {
        this.blabla = blabla;
    }

    public int getPorn() {
        return porn;
    }

    public void setPorn(int porn) {
        this.porn = porn;
    }
}
