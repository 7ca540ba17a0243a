/*
 * ButterKnife binding for LoadingHolder. The constructor looks up both views by id and writes them
 * into the holder's protected fields, and unbind clears them again.
 */
package mobi.telvonia.demo.controllers.notifications_list.recyclerview.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.telvonia.music360.R;

public class LoadingHolder_ViewBinding implements Unbinder {

    private LoadingHolder target;

    public LoadingHolder_ViewBinding(LoadingHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, so the loading layout must define both ids.
        target.container = Utils.findRequiredViewAsType(source, R.id.notification_load_container, "field 'container'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.notification_load_progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        LoadingHolder target = this.target;
        // A second unbind call throws, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.progressBar = null;
    }
}
