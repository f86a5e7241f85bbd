/*
 * Gson model of a category that nests its own subcategories, so the tree can be any depth.
 * user_type, has_product and has_service are compared with the values RootManager names.
 */
package app.brarizo.Models.Install;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * Compared with RootManager.Type_Company; 2 marks a category for companies only.
     */
    @SerializedName("user_type")
    private int user_type;

    @SerializedName("has_product")
    private int has_product;

    @SerializedName("has_service")
    private int has_service;

    @SerializedName("sub_categories")
    private List<Category> sub_categories;

    public Category() {
    }

    /**
     * Built in code with only id and name: the flags stay 0 and there are no subcategories.
     */
    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUser_type() {
        return user_type;
    }

    public int getHas_product() {
        return has_product;
    }

    public int getHas_service() {
        return has_service;
    }

    /**
     * Null when the JSON had no sub_categories.
     */
    public List<Category> getSubCategory() {
        return sub_categories;
    }
}
