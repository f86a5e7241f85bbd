/*
 * Gson target for a transaction list: "transactions" and "paging" fill the fields beside the
 * inherited status; top-ups and withdrawals both appear in it in the tests.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Paging;
import app.brarizo.Models.Transaction;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionsResponse extends RootResponse {

    @SerializedName("transactions")
    private List<Transaction> transactions;

    @SerializedName("paging")
    private Paging paging;

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public Paging getPaging() {
        return paging;
    }
}
