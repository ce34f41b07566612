/*
 * A serializable city with a name and coordinates; nothing in the class writes its fields, so they
 * keep their defaults unless deserialization fills them.
 */
package me.rentanex.prince.model;

import java.io.Serializable;

public class City implements Serializable {
    private String name;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
