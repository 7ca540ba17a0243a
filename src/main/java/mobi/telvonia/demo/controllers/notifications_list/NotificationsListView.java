/*
 * setData's three values are exactly what the view saves and later hands back to restore; the list
 * may end in a null loading entry.
 */
package mobi.telvonia.demo.controllers.notifications_list;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.List;

import mobi.telvonia.demo.controllers.notifications_list.i.NotificationItem;
import mobi.telvonia.demo.controllers.notifications_list.i.NotificationsResponse;

/**
 * The list screen. The presenter hands it the whole state after each change.
 */
public interface NotificationsListView extends MvpView {

    void setData(List<NotificationItem> list, Integer pageNumber, NotificationsResponse response);
}
