/*
 * Loads notification pages over HTTP and keeps the rows that the list adapter shows. onLoadMore
 * adds a null placeholder, shows it, and reads page pageNumber + 1 as JSON on a new thread. The
 * worker touches only url and its own locals, and its result is posted to the main looper. There,
 * onPageLoaded drops the placeholder and, on success, adds the page's rows. The bind methods fill
 * row views by position, and restore refills the list from a saved view state.
 */
package mobi.telvonia.demo.controllers.notifications_list;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.AlphaAnimation;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mobi.telvonia.demo.controllers.notifications_list.i.NotificationItem;
import mobi.telvonia.demo.controllers.notifications_list.i.NotificationsResponse;
import mobi.telvonia.demo.controllers.notifications_list.j.LoadMoreListener;
import mobi.telvonia.demo.controllers.notifications_list.recyclerview.holders.LoadingView;
import mobi.telvonia.demo.controllers.notifications_list.recyclerview.holders.NotificationItemView;

/**
 * Owns the list the adapter reads and loads it page by page. A null entry at the end stands for
 * the page being loaded.
 */
public class NotificationsPresenter extends MvpBasePresenter<NotificationsListView> implements LoadMoreListener {

    private final List<NotificationItem> notifications = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private int pageNumber;
    private NotificationsResponse response;
    private boolean loading;

    /**
     * url gets the page number appended.
     */
    public NotificationsPresenter(String url) {
        this.url = url;
    }

    /**
     * Fetches the next page on a background thread. Does nothing while a page loads or once the
     * last page is in.
     */
    @Override
    public void onLoadMore() {
        // response is null before the first page, so the first call always loads; once pageNumber
        // reaches totalPages, every further call returns at once.
        if (loading || (response != null && pageNumber >= response.getTotalPages())) return;
        loading = true;
        // The placeholder adds one row, so 5 rows become 6, and that extra entry is what shows as
        // the loading row.
        notifications.add(null);
        showData();
        // The page is fixed before the thread starts, so the result is filed under the page that
        // was asked for.
        int page = pageNumber + 1;
        new Thread(() -> {
            NotificationsResponse loaded = null;
            try (Reader in = new InputStreamReader(new URL(url + page).openStream(), StandardCharsets.UTF_8)) {
                loaded = new Gson().fromJson(in, NotificationsResponse.class);
            } catch (Exception e) {
                // Any failure, from the network or from parsing, leaves loaded null. onPageLoaded
                // then only drops the placeholder and keeps pageNumber, so the next onLoadMore
                // asks for the same page again.
                Log.w("NotificationsPresenter", "page " + page + " failed", e);
            }
            NotificationsResponse result = loaded;
            // Posting to the main looper makes every list change and view call happen on the
            // thread the adapter reads from.
            mainHandler.post(() -> onPageLoaded(page, result));
        }).start();
    }

    private void onPageLoaded(int page, NotificationsResponse loaded) {
        loading = false;
        // The placeholder is the last entry here, because the loading flag stopped any other
        // onLoadMore from adding rows since.
        notifications.remove(notifications.size() - 1);
        if (loaded != null) {
            pageNumber = page;
            response = loaded;
            notifications.addAll(loaded.getList());
        }
        showData();
    }

    private void showData() {
        ifViewAttached(view -> view.setData(notifications, pageNumber, response));
    }

    /**
     * Takes back a saved state. A loading entry saved with it is dropped, as no load runs now.
     */
    public void restore(List<NotificationItem> list, Integer pageNumber, NotificationsResponse response) {
        notifications.clear();
        notifications.addAll(list);
        // Removing a singleton null drops every null in the list, not just the last.
        notifications.removeAll(Collections.singleton(null));
        this.pageNumber = pageNumber;
        this.response = response;
    }

    /**
     * Returns the live list, so callers also see the placeholder while a page loads.
     */
    public List<NotificationItem> getNotifications() {
        return notifications;
    }

    public int getNotificationsCount() {
        return notifications.size();
    }

    /**
     * Every bind sets the texts and fades the row in over 300 ms, recycled rows included.
     */
    public void bindNotification(int position, RecyclerView.ViewHolder holder) {
        NotificationItemView view = (NotificationItemView) holder;
        NotificationItem item = notifications.get(position);
        view.setTitle(item.getTitle());
        view.setDescription(item.getMessage());
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        view.startItemAnimation(animation);
    }

    public void bindNotificationDetails(int position, RecyclerView.ViewHolder holder) {
        NotificationItemView view = (NotificationItemView) holder;
        NotificationItem item = notifications.get(position);
        view.setDate(formatDate(item.getTime()));
        view.setImageUrl(item.getImageUrl());
        // An empty list clears the chips a recycled row still shows.
        view.setTags(item.getTags() != null ? item.getTags() : Collections.emptyList());
    }

    public void bindLoading(int position, RecyclerView.ViewHolder holder) {
        ((LoadingView) holder).setLoading(true);
    }

    /**
     * Only notification rows carry an animation; the loading row fails the instanceof test and is
     * skipped.
     */
    public void onViewDetached(RecyclerView.ViewHolder holder) {
        if (holder instanceof NotificationItemView) ((NotificationItemView) holder).clearItemAnimation();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as "dd.MM.yyyy"; a time that does not parse is shown as sent.
     */
    private static String formatDate(String time) {
        // The input must match the full pattern, seconds included; a time without seconds throws
        // ParseException and comes back unchanged.
        try {
            return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
