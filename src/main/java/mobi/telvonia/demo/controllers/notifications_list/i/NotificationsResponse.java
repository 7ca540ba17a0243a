/*
 * Gson model for one page of notifications: the page's items under the JSON key "list" and the
 * page count under "total_pages".
 */
package mobi.telvonia.demo.controllers.notifications_list.i;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationsResponse {

    /**
     * Boxed, so it stays null when the key is missing.
     */
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    /**
     * Null when the JSON has no "list" key.
     */
    @SerializedName("list")
    @Expose
    private List<NotificationItem> list = null;

    public List<NotificationItem> getList() {
        return list;
    }

    public Integer getTotalPages() {
        return totalPages;
    }
}
