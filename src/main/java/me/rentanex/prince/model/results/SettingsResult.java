/*
 * A settings answer holding suggestion strings and a list of cities; the getters return the lists
 * themselves, not copies, and null if they were never set.
 */
package me.rentanex.prince.model.results;

import java.io.Serializable;
import java.util.ArrayList;

import me.rentanex.prince.model.City;
import me.rentanex.prince.model.results.base.BaseResult;

public class SettingsResult extends BaseResult implements Serializable {
    private ArrayList<String> suggestions;
    private ArrayList<City> cities;

    public ArrayList<String> getSuggestions() {
        return suggestions;
    }

    public ArrayList<City> getCities() {
        return cities;
    }
}
