/*
 * Gson target for a ticket list: "tickets" and "paging" are read beside the inherited status; the
 * tests take the first ticket's id from getTickets().
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Paging;
import app.brarizo.Models.Ticket;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TicketsResponse extends RootResponse {

    @SerializedName("tickets")
    private List<Ticket> tickets;

    @SerializedName("paging")
    private Paging paging;

    public List<Ticket> getTickets() {
        return tickets;
    }

    public Paging getPaging() {
        return paging;
    }
}
