/*
 * Gson target for a page of orders: "orders" fills the list, and "paging" gives the total that
 * OrdersListFragment compares with its loaded count.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Order;
import app.brarizo.Models.Paging;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrdersResponse extends RootResponse {

    @SerializedName("orders")
    private List<Order> orders;

    @SerializedName("paging")
    private Paging paging;

    public List<Order> getOrders() {
        return orders;
    }

    public Paging getPaging() {
        return paging;
    }
}
