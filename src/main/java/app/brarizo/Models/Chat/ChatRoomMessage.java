/*
 * Gson model of one chat message, tied to its room by chat_room_id and to its author by sender_id.
 */
package app.brarizo.Models.Chat;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message: type 1 text, type 2 image (message is then its URL).
 */
public class ChatRoomMessage {

    /**
     * Filled only by Gson reflection, so there are no setters. A key missing from the JSON leaves
     * 0 or null.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("chat_room_id")
    private int chat_room_id;

    @SerializedName("sender_id")
    private int sender_id;

    @SerializedName("type")
    private int type;

    @SerializedName("message")
    private String message;

    /**
     * Kept as the server's raw string, not parsed into a date.
     */
    @SerializedName("created_at")
    private String created_at;

    public int getId() {
        return id;
    }

    public int getChat_room_id() {
        return chat_room_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }
}
