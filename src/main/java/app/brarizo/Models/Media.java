/*
 * Gson-filled holder of one product photo; it has getters and no setters, so it is read-only once
 * parsed.
 */
package app.brarizo.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A photo of a product: its id and URL.
 */
public class Media {

    @SerializedName("id")
    private int id;

    @SerializedName("file")
    private String file;

    public int getId() {
        return id;
    }

    public String getFile() {
        return file;
    }
}
