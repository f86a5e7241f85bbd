/*
 * Gson model of a country with its cities, reached through InstallClass.
 */
package app.brarizo.Models.Install;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Country {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("cities")
    private List<City> cities;

    public int getId() {
        return id;
    }

    /**
     * Null when the JSON omitted cities.
     */
    public List<City> getCities() {
        return cities;
    }
}
