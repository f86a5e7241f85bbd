/*
 * Read after each page load to decide whether more pages remain to be fetched.
 */
package app.brarizo.Models;

import com.google.gson.annotations.SerializedName;

/**
 * The page block of a paged list: {"total": all items on the server}.
 */
public class Paging {

    @SerializedName("total")
    private int total;

    public int getTotal() {
        return total;
    }
}
