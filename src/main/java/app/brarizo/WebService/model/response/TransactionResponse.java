/*
 * Gson target for one transaction beside the inherited status, as CreateTransaction and
 * CheckPayment return it in the tests.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Transaction;

import com.google.gson.annotations.SerializedName;

public class TransactionResponse extends RootResponse {

    @SerializedName("transaction")
    private Transaction transaction;

    public Transaction getTransaction() {
        return transaction;
    }
}
