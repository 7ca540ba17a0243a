/*
 * Checks the notifications screen against the local server: the first page's rows, paging to the
 * last page, category chips from Realm, restore without fetching, and recovery after a failed
 * fetch. Each test starts the server if needed and launches MainActivity with no quest, so the
 * list is the root. It then waits on the main looper until a page is in. Rows are read from the
 * RecyclerView or by binding a fresh holder to a position.
 */
package mobi.telvonia.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.List;

import mobi.telvonia.demo.activities.main.MainActivity;
import mobi.telvonia.demo.controllers.notifications_list.NotificationsListController;
import mobi.telvonia.demo.controllers.notifications_list.NotificationsPresenter;
import mobi.telvonia.demo.controllers.notifications_list.i.NotificationItem;
import mobi.telvonia.music360.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private ActivityController<MainActivity> app;

    @Before
    public void startServer() throws Exception {
        Host.serve();
    }

    static NotificationsPresenter presenter(MainActivity activity) {
        // The list is the root, so it is backstack entry 0.
        return ((NotificationsListController) activity.getRouter().getBackstack().get(0).controller()).getPresenter();
    }

    /** True once a page is in and none is loading. */
    static boolean pageIn(MainActivity activity) {
        List<NotificationItem> list = presenter(activity).getNotifications();
        // A trailing null is the presenter's loading entry, so an empty list, or one that ends in
        // null, means no page is in yet.
        return !list.isEmpty() && list.get(list.size() - 1) != null;
    }

    private void start() throws Exception {
        app = Host.start(null, null);
        // Also waits until more than one row is laid out, so findViewHolderForAdapterPosition can
        // find rows.
        Host.idleUntil(() -> pageIn(app.get()) && list().getChildCount() > 1);
    }

    private RecyclerView list() {
        return (RecyclerView) ((ViewGroup) app.get().findViewById(R.id.controller_container)).getChildAt(0);
    }

    /** Swipes up a little, then down to the last row. */
    private void scrollToEnd() {
        // Scrolling up first makes the second scroll a real move, so onScrolled fires even when
        // the list is already at its end.
        list().scrollBy(0, -100);
        list().scrollBy(0, 100000);
    }

    /** A row bound to position as the list binds it. */
    private RecyclerView.ViewHolder row(int position) {
        RecyclerView.Adapter adapter = list().getAdapter();
        // The holder is made and bound outside the RecyclerView, so it is never recycled and keeps
        // whatever its bind set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageShowsEachNotification() throws Exception {
        start();
        assertEquals(5, list().getAdapter().getItemCount());
        View row = list().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Koncert w Filharmonii", text(row, R.id.notifications_title));
        assertEquals("Bilety już w sprzedaży.", text(row, R.id.notifications_description));
        // The first row's time parses, while row 4's has no seconds and is shown as sent.
        assertEquals("Dodano: 01.12.2026", text(row, R.id.notifications_text_expired));
        assertEquals("Dodano: 2026-12-05 12:00", text(row(4).itemView, R.id.notifications_text_expired));
        ImageView image = row.findViewById(R.id.notifications_image);
        Host.idleUntil(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        // an image the server lacks hides the view, but not in a row rebound before that
        RecyclerView.ViewHolder rebound = row(3), other = row(3);
        list().getAdapter().bindViewHolder(rebound, 0);
        // a bound row fades in and a detached one stops
        assertNotNull(rebound.itemView.getAnimation());
        list().getAdapter().onViewDetachedFromWindow(other);
        assertNull(other.itemView.getAnimation());
        Host.idleUntil(() -> other.itemView.findViewById(R.id.notifications_image).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, rebound.itemView.findViewById(R.id.notifications_image).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        start();
        scrollToEnd();
        // The scroll has already started a load, so this direct call is ignored, and the count is
        // 5 rows plus one loading row.
        presenter(app.get()).onLoadMore();
        assertEquals(6, list().getAdapter().getItemCount());
        // Position 5 is the null entry, which binds as the loading row.
        assertEquals(View.VISIBLE, row(5).itemView.findViewById(R.id.notification_load_progress_bar).getVisibility());
        Host.idleUntil(() -> pageIn(app.get()));
        assertEquals("Festiwal organowy", text(row(5).itemView, R.id.notifications_title));
        scrollToEnd();
        Host.idleUntil(() -> pageIn(app.get()));
        // Page two brought the count to 10 and page three to 12; that is the last page, so the
        // next scroll starts no load.
        assertEquals(12, list().getAdapter().getItemCount());
        scrollToEnd();
        assertTrue(pageIn(app.get()));
        assertEquals(12, list().getAdapter().getItemCount());
    }

    @Test
    public void tagsWithAStoredCategoryGetChips() throws Exception {
        Host.storeCategories();
        start();
        ChipGroup chips = row(0).itemView.findViewById(R.id.notification_chip_group);
        // Only tags that match a stored category get a chip, so row 2 shows one and row 3 none.
        assertEquals(2, chips.getChildCount());
        Chip chip = (Chip) chips.getChildAt(0);
        assertEquals("Koncerty", chip.getText().toString());
        assertEquals(0xFF2196F3, chip.getChipBackgroundColor().getDefaultColor());
        ChipGroup unknownTag = row(2).itemView.findViewById(R.id.notification_chip_group);
        assertEquals("Muzyka", ((Chip) unknownTag.getChildAt(0)).getText().toString());
        assertEquals(1, unknownTag.getChildCount());
        assertEquals(0, ((ChipGroup) row(3).itemView.findViewById(R.id.notification_chip_group)).getChildCount());
    }

    @Test
    public void savedStateRestoresTheRowsWithoutFetching() throws Exception {
        start();
        Bundle saved = new Bundle();
        // With the activity destroyed and the server stopped, rows seen next can only come from
        // the bundle.
        app.saveInstanceState(saved).pause().stop().destroy();
        Host.stopServer();
        app = Host.start(null, saved);
        // One looper pass is enough, because restore does not fetch.
        Host.idleUntil(() -> true);
        assertEquals("Koncert w Filharmonii", text(row(0).itemView, R.id.notifications_title));
        assertEquals(5, list().getAdapter().getItemCount());
        // pageNumber came back from the bundle as 1, so the next scroll asks for page 2.
        Host.serve();
        scrollToEnd();
        Host.idleUntil(() -> pageIn(app.get()));
        assertEquals("Festiwal organowy", text(row(5).itemView, R.id.notifications_title));
    }

    @Test
    public void aFailedFetchDropsTheLoadingRowAndALaterScrollTriesAgain() throws Exception {
        start();
        Host.stopServer();
        scrollToEnd();
        // pageIn turns true once the failed load's placeholder is removed, leaving 5 rows.
        Host.idleUntil(() -> pageIn(app.get()));
        assertEquals(5, list().getAdapter().getItemCount());
        Host.serve();
        scrollToEnd();
        Host.idleUntil(() -> pageIn(app.get()));
        // The retry fetches page 2 again, since the failure left pageNumber at 1.
        assertEquals(10, list().getAdapter().getItemCount());
    }
}
