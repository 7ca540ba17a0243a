/*
 * RecyclerView adapter for the notification list that gets its item count, each row's type and all
 * binding from NotificationsPresenter. A null entry in the presenter's list becomes a loading row
 * with a LoadingHolder, and every other entry becomes a NotificationsHolder. Detach events are
 * passed on to the presenter. The load-more listener is only stored and returned here.
 */
package mobi.telvonia.demo.controllers.notifications_list.j;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import mobi.telvonia.demo.controllers.notifications_list.NotificationsPresenter;
import mobi.telvonia.demo.controllers.notifications_list.recyclerview.holders.LoadingHolder;
import mobi.telvonia.demo.controllers.notifications_list.recyclerview.holders.NotificationsHolder;
import mobi.telvonia.music360.R;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Not read inside this class; callers use the getter and setter to reach it.
     */
    private LoadMoreListener loadMoreListener;

    private final NotificationsPresenter presenter;
    private Context context;

    public NotificationsAdapter(NotificationsPresenter presenter, Context context) {
        this.presenter = presenter;
        // Passed on to every holder that onCreateViewHolder creates.
        this.context = context;
    }

    public LoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // Must match the size of presenter.getNotifications(), because getItemViewType indexes
        // that list by the same positions.
        return presenter.getNotificationsCount();
    }

    @Override
    public int getItemViewType(int position) {
        // 100 marks a notification row and 200 the loading row. onCreateViewHolder switches on the
        // same two values, so change them together.
        // A null entry stands for the loading row
        if (presenter.getNotifications().get(position) != null) {
            return 100;
        } else {
            return 200;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch follows the holder class made in onCreateViewHolder rather than the list
        // entry, so it stays in step with getItemViewType.
        if (holder instanceof NotificationsHolder) {
            // For a notification row, both presenter calls run in this order on the same position.
            presenter.bindNotification(position, holder);
            presenter.bindNotificationDetails(position, holder);
        } else {
            presenter.bindLoading(position, holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        View view;

        switch (viewType) {
            case 100:
                view = layoutInflater.inflate(R.layout.notifications_item, viewGroup, false);
                return new NotificationsHolder(view, context, presenter);
            case 200:
                view = layoutInflater.inflate(R.layout.notifications_item_loading, viewGroup, false);
                return new LoadingHolder(view, context, presenter);
            // Any unknown type falls back to a notification row, the same as type 100.
            default:
                view = layoutInflater.inflate(R.layout.notifications_item, viewGroup, false);
                return new NotificationsHolder(view, context, presenter);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The presenter is told only after the framework's own detach handling has run.
        super.onViewDetachedFromWindow(holder);
        presenter.onViewDetached(holder);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
