/*
 * Root object of the cached install JSON. InstallPreference saves and reloads it whole with Gson,
 * so these field names are also the keys inside the stored string.
 */
package app.brarizo.Models.Install;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reference data of home/install: categories with their subcategories, countries with their
 * cities, and the texts of the about, privacy and terms pages.
 */
public class InstallClass {

    /**
     * Each top category carries its own subcategories, so this one list holds the whole tree.
     */
    @SerializedName("categories")
    private List<Category> categories;

    @SerializedName("countries")
    private List<Country> countries;

    /**
     * The page texts are kept exactly as the server sent them.
     */
    @SerializedName("about")
    private String about;

    @SerializedName("privacy")
    private String privacy;

    @SerializedName("terms")
    private String terms;

    public List<Category> getCategories() {
        return categories;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public String getAbout() {
        return about;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getTerms() {
        return terms;
    }
}
