/*
 * Gson model for one notification. Each of the five exposed fields maps to the JSON key named in
 * its @SerializedName, and read-only getters hand the values to callers. There are no setters, so
 * Gson deserialization fills the values.
 */
package mobi.telvonia.demo.controllers.notifications_list.i;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationItem {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("time")
    @Expose
    private String time;

    /**
     * Stays null when the JSON has no "tags" key or the key holds null, so callers of getTags must
     * handle null.
     */
    @SerializedName("tags")
    @Expose
    private List<Integer> tags = null;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public List<Integer> getTags() {
        return tags;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
