/*
 * Models one survey question read from JSON with Gson, together with the answer the user builds
 * for it. The list of options is read from the JSON key items. The radio buttons and the answer
 * are kept out of JSON and are created on first use. An Answer records the question id and the
 * chosen texts, and offers replace, add and remove operations that return itself so calls can be
 * chained.
 */
package net.landelio.chinajoy.entity.bean;

import android.widget.RadioButton;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuestionBean {
    @Expose
    @SerializedName("items")
    public List<String> options;

    @Expose
    public String title;
    @Expose
    public String seriNo;
    @Expose
    public String remark;
    @Expose
    public String id;
    @Expose
    public int type;
    @Expose
    public String flag;

    /**
     * Both Expose flags are false, so Gson skips this field when it is built to honor Expose.
     */
    @Expose(deserialize = false, serialize = false)
    private List<RadioButton> radioBtns;

    @Expose(deserialize = false, serialize = false)
    private Answer answer;

    /**
     * The Answer is created once with the id current at that time; changing id afterwards does not
     * update it.
     */
    public Answer getAnswer() {
        if(answer == null) {
            answer = new Answer(id);
        }
        return answer;
    }

    public List<RadioButton> getRadioBtns() {
        if(radioBtns == null) {
            radioBtns = new ArrayList<RadioButton>();
        }
        return radioBtns;
    }

    /**
     * Lazily creates the list like getRadioBtns, then appends, so the same button added twice
     * appears twice.
     */
    public void putRadioBtn(RadioButton rbtn) {
        if(radioBtns == null) {
            radioBtns = new ArrayList<RadioButton>();
        }

        radioBtns.add(rbtn);
    }

    /**
     * When serialized, id is written as itemsId and items as data.
     */
    public static class Answer {
        @SerializedName("itemsId")
        public String id;
        @SerializedName("data")
        public List<String> items;

        /**
         * True only when at least one item is present; a null or empty list means unanswered.
         */
        public boolean isAnswer() {
            return items != null && items.size() > 0;
        }

        public Answer(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return String.format("id=%s;items=%s", this.id, items == null ? "null" : items.toString());
        }

        /**
         * Removing before adding keeps each text once and moves it to the end: adding A, then B,
         * then A gives [B, A].
         */
        public Answer addItem(String text) {
            if(items == null) {
                items = new ArrayList<String>();
            }

            items.remove(text);
            items.add(text);
            return this;
        }

        /**
         * Replaces all items with the one text, as for a single-choice question.
         */
        public Answer setItem(String text) {
            if(items == null) {
                items = new ArrayList<String>();
            }

            items.clear();
            items.add(text);
            return this;
        }

        /**
         * Creates an empty list if needed, so after this call items is never null.
         */
        public Answer removeItem(String text) {
            if(items == null) {
                items = new ArrayList<String>();
            }

            items.remove(text);
            return this;
        }
    }
}
