/*
 * Gson target whose "user" object becomes the User returned by getUser, beside RootResponse's
 * fields.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Install.User;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends RootResponse {

    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }
}
