/*
 * Gson target for a reply whose "faqs" array is read beside RootResponse's fields; it is null when
 * absent.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Faq;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaqsResponse extends RootResponse {

    @SerializedName("faqs")
    private List<Faq> faqs;

    public List<Faq> getFaqs() {
        return faqs;
    }
}
