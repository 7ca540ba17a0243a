/*
 * Keeps the notifications list, the page number and the last response across Android state saves,
 * as a Mosby restorable view state. saveInstanceState writes each of the three as a Gson JSON
 * string under its own Bundle key. restoreInstanceState reads the same keys back into this same
 * object and returns it. apply does nothing, so callers read the state through the getters and
 * push it to the view themselves.
 */
package mobi.telvonia.demo.controllers.notifications_list.i;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mobi.telvonia.demo.controllers.notifications_list.NotificationsListView;

public class NotificationsViewState implements RestorableViewState<NotificationsListView> {

    private List<NotificationItem> list;
    private Integer pageNumber;
    private NotificationsResponse response;

    public void setList(List<NotificationItem> list) {
        this.list = list;
    }

    public NotificationsResponse getResponse() {
        return response;
    }

    public List<NotificationItem> getList() {
        return list;
    }

    @Override
    public void apply(NotificationsListView view, boolean retained) {

    }

    @Override
    public RestorableViewState<NotificationsListView> restoreInstanceState(Bundle in) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // NotificationItem objects rather than generic maps.
        Type listType = new TypeToken<Collection<NotificationItem>>() {
        }.getType();

        Collection<NotificationItem> collection = new Gson().fromJson(in.getString("NOTIFICATIONS_LIST"), listType);
        // Copied into an ArrayList so list is a mutable List. The Bundle must hold a list under
        // this key, because Gson returns null for a missing string and the ArrayList constructor
        // rejects null.
        list = new ArrayList<>(collection);

        pageNumber = new Gson().fromJson(in.getString("NOTIFICATIONS_PAGE_NUMBER"), Integer.class);

        response = new Gson().fromJson(in.getString("NOTIFICATIONS_PAGE"), NotificationsResponse.class);

        return this;
    }

    @Override
    public void saveInstanceState(Bundle out) {
        // These three keys must match the ones read in restoreInstanceState. A null field is
        // written as the JSON text "null" and restored as null.
        out.putString("NOTIFICATIONS_LIST", new Gson().toJson(list));
        out.putString("NOTIFICATIONS_PAGE_NUMBER", new Gson().toJson(pageNumber));
        out.putString("NOTIFICATIONS_PAGE", new Gson().toJson(response));
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setResponse(NotificationsResponse response) {
        this.response = response;
    }
}
