/*
 * Gson model of one FAQ entry, a question with its answer, and read-only.
 */
package app.brarizo.Models;

import com.google.gson.annotations.SerializedName;

public class Faq {

    @SerializedName("id")
    private int id;

    /**
     * A key missing from the JSON leaves null.
     */
    @SerializedName("question")
    private String question;

    @SerializedName("answer")
    private String answer;

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
