/*
 * Gson target for a product list: "products" and "paging" fill the fields, and the status envelope
 * comes from RootResponse; absent keys leave nulls.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Paging;
import app.brarizo.Models.Product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductsResponse extends RootResponse {

    @SerializedName("products")
    private List<Product> products;

    @SerializedName("paging")
    private Paging paging;

    public List<Product> getProducts() {
        return products;
    }

    public Paging getPaging() {
        return paging;
    }
}
