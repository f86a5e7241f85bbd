/*
 * Gson target for a paged portfolio list: the body's "portfolios" array and "paging" object fill
 * the two fields, with the status inherited from RootResponse.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Paging;
import app.brarizo.Models.Portfolio;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PortfoliosResponse extends RootResponse {

    @SerializedName("portfolios")
    private List<Portfolio> portfolios;

    @SerializedName("paging")
    private Paging paging;

    public List<Portfolio> getPortfolios() {
        return portfolios;
    }

    public Paging getPaging() {
        return paging;
    }
}
