/*
 * Gson model of one support ticket and its replies. TicketsActivity lists these and passes one
 * whole, as Gson JSON, to the detail screen.
 */
package app.brarizo.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A support ticket; status 1 is open, anything else closed.
 */
public class Ticket {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    /**
     * Only 1 counts as open, so the 0 that a missing key gives reads as closed.
     */
    @SerializedName("status")
    private int status;

    /**
     * Replies in JSON order; null when the key is absent.
     */
    @SerializedName("ticket_responses")
    private List<TicketResponses> ticket_responses;

    @SerializedName("created_at")
    private String created_at;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public List<TicketResponses> getTicketResponses() {
        return ticket_responses;
    }

    public String getCreated_at() {
        return created_at;
    }
}
