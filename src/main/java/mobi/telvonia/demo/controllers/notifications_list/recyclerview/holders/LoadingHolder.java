/*
 * Row holder for the loading spinner in the notification list. ButterKnife binds the container and
 * the progress bar from the inflated layout, and setLoading shows or removes the bar.
 */
package mobi.telvonia.demo.controllers.notifications_list.recyclerview.holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.telvonia.demo.controllers.notifications_list.NotificationsPresenter;
import mobi.telvonia.music360.R;

public class LoadingHolder extends RecyclerView.ViewHolder implements LoadingView {

    @BindView(R.id.notification_load_container)
    protected LinearLayout container;

    @BindView(R.id.notification_load_progress_bar)
    protected ProgressBar progressBar;

    /**
     * The context and presenter arguments are accepted but not stored.
     */
    public LoadingHolder(View view, Context context, NotificationsPresenter presenter) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so a hidden bar takes no space in the row.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
