/*
 * Gson target for a reply with a "notifications" array and a "paging" block beside RootResponse's
 * fields. Either getter returns null when its key is missing from the JSON.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Notification;
import app.brarizo.Models.Paging;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationsResponse extends RootResponse {

    @SerializedName("notifications")
    private List<Notification> notifications;

    @SerializedName("paging")
    private Paging paging;

    public List<Notification> getNotifications() {
        return notifications;
    }

    public Paging getPaging() {
        return paging;
    }
}
