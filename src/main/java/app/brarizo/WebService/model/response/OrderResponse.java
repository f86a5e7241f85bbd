/*
 * Gson target for a reply holding a single "order" object beside RootResponse's fields; it is null
 * when absent.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Order;

import com.google.gson.annotations.SerializedName;

public class OrderResponse extends RootResponse {

    @SerializedName("order")
    private Order order;

    public Order getOrder() {
        return order;
    }
}
