/*
 * Gson model of one ticket reply, parsed as an entry of a Ticket's ticket_responses list.
 */
package app.brarizo.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One reply on a support ticket.
 */
public class TicketResponses {

    @SerializedName("id")
    private int id;

    @SerializedName("response")
    private String response;

    /**
     * Id of the user who wrote the reply; an absent key reads as 0.
     */
    @SerializedName("user_id")
    private int user_id;

    @SerializedName("created_at")
    private String created_at;

    public int getId() {
        return id;
    }

    public String getResponse() {
        return response;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getCreated_at() {
        return created_at;
    }
}
