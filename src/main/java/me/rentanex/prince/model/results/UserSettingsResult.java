package me.rentanex.prince.model.results;

import java.io.Serializable;

import me.rentanex.prince.model.results.base.BaseResult;

/**
 * Answer to the user settings: the name of the city nearest to the posted location.
 */
public class UserSettingsResult extends BaseResult implements Serializable {
    /**
     * Holds the city's name only, not a City object; null when absent.
     */
    private String city;

    public String getCity() {
        return city;
    }
}
