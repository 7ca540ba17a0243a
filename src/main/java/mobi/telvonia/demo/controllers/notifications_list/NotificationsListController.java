/*
 * Shows the presenter's notifications in a RecyclerView and keeps a Mosby view state so the rows
 * outlive recreation. The adapter reads its rows from the presenter and also gets the presenter as
 * its load-more listener. The presenter pushes every change through setData, which stores it in
 * the view state and redraws. A new view state starts the first load, and a restored one hands its
 * data to the new presenter.
 */
package mobi.telvonia.demo.controllers.notifications_list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.mosby3.conductor.viewstate.MvpViewStateController;

import java.util.List;

import mobi.telvonia.demo.controllers.notifications_list.i.NotificationItem;
import mobi.telvonia.demo.controllers.notifications_list.i.NotificationsResponse;
import mobi.telvonia.demo.controllers.notifications_list.i.NotificationsViewState;
import mobi.telvonia.demo.controllers.notifications_list.j.NotificationsAdapter;
import mobi.telvonia.music360.R;

/**
 * The notifications list. Reaching the last row loads the next page.
 */
public class NotificationsListController extends MvpViewStateController<NotificationsListView, NotificationsPresenter, NotificationsViewState>
        implements NotificationsListView {

    private NotificationsAdapter adapter;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.notifications_list, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationsAdapter(getPresenter(), getActivity());
        adapter.setLoadMoreListener(getPresenter());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Fires on every scroll step while the last row shows; the presenter's loading
                // flag keeps this to one request, and the loading row it adds moves the last
                // position on by one.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    adapter.getLoadMoreListener().onLoadMore();
                }
            }
        });
        return recyclerView;
    }

    @Override
    public NotificationsPresenter createPresenter() {
        return new NotificationsPresenter(getActivity().getString(R.string.notifications_url));
    }

    @Override
    public NotificationsViewState createViewState() {
        return new NotificationsViewState();
    }

    @Override
    public void onNewViewStateInstance() {
        // Runs only when there is no saved state, so the first page loads once per new screen and
        // never after a restore.
        getPresenter().onLoadMore();
    }

    @Override
    public void onViewStateInstanceRestored(boolean instanceStateRetained) {
        // A retained view state belongs to the presenter that is still there.
        if (!instanceStateRetained) {
            getPresenter().restore(viewState.getList(), viewState.getPageNumber(), viewState.getResponse());
        }
        // The adapter made in onCreateView must redraw from the presenter's list in both cases,
        // whether the presenter was kept or just refilled.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setData(List<NotificationItem> list, Integer pageNumber, NotificationsResponse response) {
        // Storing the full state on each change means a save at any moment holds the current page,
        // along with a trailing null loading entry that restore later drops.
        viewState.setList(list);
        viewState.setPageNumber(pageNumber);
        viewState.setResponse(response);
        adapter.notifyDataSetChanged();
    }
}
