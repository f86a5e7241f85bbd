/*
 * Gson target for a page of partners, read as User objects from "partners", along with its
 * "paging" block. Either field is null when its key is absent.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Install.User;
import app.brarizo.Models.Paging;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PartnersResponse extends RootResponse {

    @SerializedName("partners")
    private List<User> partners;

    @SerializedName("paging")
    private Paging paging;

    public List<User> getPartners() {
        return partners;
    }

    public Paging getPaging() {
        return paging;
    }
}
