/*
 * Gson model of one chat room: its id, the other party, the latest message text and when the room
 * last changed.
 */
package app.brarizo.Models.Chat;

import app.brarizo.Models.Install.User;

import com.google.gson.annotations.SerializedName;

/**
 * A conversation with the other party (user).
 */
public class ChatRoom {

    @SerializedName("id")
    private int id;

    @SerializedName("user")
    private User user;

    @SerializedName("last_message")
    private String last_message;

    /**
     * Kept as the server's raw string; no date is parsed here.
     */
    @SerializedName("updated_at")
    private String updated_at;

    public int getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getLast_message() {
        return last_message;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
