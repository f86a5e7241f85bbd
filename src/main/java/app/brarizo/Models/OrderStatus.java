/*
 * A history entry that, unlike most of these models, can also be built in code.
 */
package app.brarizo.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One step of an order's history: the status it reached and when.
 */
public class OrderStatus {

    @SerializedName("id")
    private int id;

    @SerializedName("text")
    private String text;

    @SerializedName("created_at")
    private String created_at;

    /**
     * Arguments come as id, created_at, text, which is not the field order, so callers pass the
     * time before the text.
     */
    public OrderStatus(int id, String created_at, String text) {
        this.id = id;
        this.created_at = created_at;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getCreated_at() {
        return created_at;
    }
}
