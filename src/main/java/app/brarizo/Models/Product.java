/*
 * Gson model of one product: its name, price, category and sub-category, and its photos, read
 * through getters after parsing.
 */
package app.brarizo.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Product {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    /**
     * Boxed, so a missing price stays null rather than becoming 0.
     */
    @SerializedName("price")
    private Double price;

    /**
     * Primitive ids: an absent key reads as 0, which cannot be told apart from a real id of 0.
     */
    @SerializedName("category_id")
    private int category_id;

    @SerializedName("sub_category_id")
    private int sub_category_id;

    @SerializedName("category_name")
    private String category_name;

    @SerializedName("type")
    private int type;

    /**
     * The product's photos in JSON order; null when the key is absent.
     */
    @SerializedName("media")
    private List<Media> media;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Double getPrice() {
        return price;
    }

    public int getCategory_id() {
        return category_id;
    }

    public int getSub_category_id() {
        return sub_category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getType() {
        return type;
    }

    public List<Media> getMedia() {
        return media;
    }
}
