/*
 * Reply wrapper: Gson reads the "Portfolio" object into a field named like its type, which is why
 * the accessors spell out the full type name.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Portfolio;

import com.google.gson.annotations.SerializedName;

public class PortfolioResponse extends RootResponse {

    @SerializedName("Portfolio")
    Portfolio Portfolio;

    public app.brarizo.Models.Portfolio getPortfolio() {
        return Portfolio;
    }

    public void setPortfolio(app.brarizo.Models.Portfolio portfolio) {
        Portfolio = portfolio;
    }
}
