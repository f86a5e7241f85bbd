/*
 * Gson model of one portfolio entry, read-only after parsing.
 */
package app.brarizo.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A portfolio entry: type 1 is a photo (media is its URL), type 2 a video (media is its link).
 */
public class Portfolio {

    @SerializedName("id")
    private int id;

    /**
     * Only 1 and 2 have a meaning given here; an absent key reads as 0.
     */
    @SerializedName("type")
    private int type;

    @SerializedName("media")
    private String media;

    @SerializedName("description")
    private String description;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getMedia() {
        return media;
    }

    public String getDescription() {
        return description;
    }
}
