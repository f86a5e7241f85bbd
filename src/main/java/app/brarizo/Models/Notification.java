/*
 * Gson model of one server notification. Title, body and creation time are for display. Type and
 * ref_id are copied into an Intent by the notifications screen, so a tap is routed the same way a
 * push would be.
 */
package app.brarizo.Models;

import com.google.gson.annotations.SerializedName;

public class Notification {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("created_at")
    private String created_at;

    /** What it refers to and that thing's id, as a push carries them ("type", "ref_id"). */
    @SerializedName("type")
    private String type;

    @SerializedName("ref_id")
    private String ref_id;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getType() {
        return type;
    }

    public String getRef_id() {
        return ref_id;
    }
}
