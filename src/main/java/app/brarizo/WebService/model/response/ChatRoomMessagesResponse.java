/*
 * Gson target for a reply carrying a "messages" array and a "paging" block on top of
 * RootResponse's fields. A key missing from the JSON leaves its getter returning null.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Chat.ChatRoomMessage;
import app.brarizo.Models.Paging;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatRoomMessagesResponse extends RootResponse {

    @SerializedName("messages")
    private List<ChatRoomMessage> messages;

    @SerializedName("paging")
    private Paging paging;

    public List<ChatRoomMessage> getMessages() {
        return messages;
    }

    public Paging getPaging() {
        return paging;
    }
}
