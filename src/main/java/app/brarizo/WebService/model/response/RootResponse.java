/*
 * Base of every response body read by Gson: the outer "status" key becomes a Status holding the
 * status word and the message list, and each subclass adds its own payload keys beside it.
 */
package app.brarizo.WebService.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every body carries {"status": {"status": "success"|"fail"|"error", "message": ["..."]}}.
 */
public class RootResponse {

    public static class Status {
        @SerializedName("status")
        private String status;
        @SerializedName("message")
        private List<String> message;

        public String getStatus() {
            return status;
        }

        /** The messages joined one a line, "" when there are none. */
        public String getMessageList() {
            return message == null ? "" : TextUtils.join("\n", message);
        }
    }

    /**
     * Null when a body lacks the "status" key, since Gson then leaves the field unset.
     */
    @SerializedName("status")
    private Status status;

    public Status getStatus() {
        return status;
    }
}
