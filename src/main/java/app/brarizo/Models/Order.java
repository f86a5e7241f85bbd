/*
 * Gson model of one order, holding its status history, pricing, delivery slot, reasons, rating and
 * both parties. There is no constructor and no setters, so only deserialization fills it. The
 * getters return the held references, so the status list they give is the parsed list itself.
 */
package app.brarizo.Models;

import app.brarizo.Models.Install.User;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An order of a customer (user) from a partner (freelancer); status 1 new ... 10 not received.
 */
public class Order {

    @SerializedName("id")
    private int id;

    /**
     * The current step as a number in the range named in the class comment; order_statuses holds
     * the steps already reached.
     */
    @SerializedName("status")
    private int status;

    /**
     * Each entry records a reached status and its time; null when the JSON has no "order_statuses"
     * key.
     */
    @SerializedName("order_statuses")
    private List<OrderStatus> order_statuses;

    @SerializedName("delivered_date")
    private String delivered_date;

    @SerializedName("delivered_time")
    private String delivered_time;

    @SerializedName("quantity")
    private int quantity;

    /**
     * Price, amount and discount are boxed, so they stay null when missing, and unboxing a null
     * into a double throws.
     */
    @SerializedName("price")
    private Double price;

    @SerializedName("amount")
    private Double amount;

    @SerializedName("discount_amount")
    private Double discount_amount;

    /**
     * Primitive, unlike price, amount and discount_amount, so an absent key reads as 0.0.
     */
    @SerializedName("total")
    private double total;

    @SerializedName("note")
    private String note;

    /**
     * Held as an int flag; an absent key reads as 0.
     */
    @SerializedName("home_service")
    private int home_service;

    @SerializedName("reject_reason")
    private String reject_reason;

    @SerializedName("cancel_reason")
    private String cancel_reason;

    /**
     * Boxed, so null marks an order whose JSON has no rate.
     */
    @SerializedName("rate")
    private Double rate;

    @SerializedName("product")
    private Product product;

    /**
     * The customer's id, kept beside the nested user object; an absent key reads as 0.
     */
    @SerializedName("user_id")
    private int user_id;

    @SerializedName("user")
    private User user;

    /**
     * The partner's id beside the nested freelancer object, which has the same User type as the
     * customer.
     */
    @SerializedName("freelancer_id")
    private int freelancer_id;

    @SerializedName("freelancer")
    private User freelancer;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public List<OrderStatus> getOrderStatuses() {
        return order_statuses;
    }

    public String getDelivered_date() {
        return delivered_date;
    }

    public String getDelivered_time() {
        return delivered_time;
    }

    public int getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getDiscount_amount() {
        return discount_amount;
    }

    public double getTotal() {
        return total;
    }

    public String getNote() {
        return note;
    }

    public int getHome_service() {
        return home_service;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public Double getRate() {
        return rate;
    }

    public Product getProduct() {
        return product;
    }

    public int getUser_id() {
        return user_id;
    }

    public User getUser() {
        return user;
    }

    public int getFreelancer_id() {
        return freelancer_id;
    }

    public User getFreelancer() {
        return freelancer;
    }
}
