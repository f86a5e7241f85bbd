/*
 * Gson target for one ticket: the "ticket" object fills the field beside the inherited status.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Ticket;

import com.google.gson.annotations.SerializedName;

public class TicketResponse extends RootResponse {

    @SerializedName("ticket")
    private Ticket ticket;

    public Ticket getTicket() {
        return ticket;
    }
}
