/*
 * Gson model of one wallet transaction, with its amount, kind, state and time kept as the JSON
 * gives them.
 */
package app.brarizo.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A wallet transaction; checkout_id is the payment checkout of a top-up.
 */
public class Transaction {

    @SerializedName("id")
    private int id;

    /**
     * Boxed, so a missing amount stays null.
     */
    @SerializedName("amount")
    private Double amount;

    /**
     * Type and status are strings here, not ints as in Order and Ticket, so checks on them compare
     * strings.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("status")
    private String status;

    @SerializedName("checkout_id")
    private String checkout_id;

    @SerializedName("created_at")
    private String created_at;

    public int getId() {
        return id;
    }

    public Double getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getCheckout_id() {
        return checkout_id;
    }

    public String getCreated_at() {
        return created_at;
    }
}
