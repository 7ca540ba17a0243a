/*
 * ButterKnife binding for NotificationsHolder. The constructor finds the holder's eight views by
 * id in the row layout and assigns them to its protected fields, and unbind sets them all back to
 * null and drops the target.
 */
package mobi.telvonia.demo.controllers.notifications_list.recyclerview.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.chip.ChipGroup;

import mobi.telvonia.music360.R;

public class NotificationsHolder_ViewBinding implements Unbinder {
    private NotificationsHolder target;

    public NotificationsHolder_ViewBinding(NotificationsHolder target, View source) {
        this.target = target;

        // Each typed lookup throws if the id is missing or the view has another class, so the
        // notifications_item layout must define all eight ids with these types.
        target.photo = Utils.findRequiredViewAsType(source, R.id.notifications_image, "field 'photo'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.notifications_title, "field 'title'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.notifications_description, "field 'description'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.notifications_text_expired, "field 'date'", TextView.class);
        // The divider is looked up with no type check, since the holder field is a plain View.
        target.divider = Utils.findRequiredView(source, R.id.notifications_divider, "field 'divider'");
        target.container = Utils.findRequiredViewAsType(source, R.id.notifications_container, "field 'container'", LinearLayout.class);
        target.containerColor = Utils.findRequiredViewAsType(source, R.id.notifications_color_container, "field 'containerColor'", LinearLayout.class);
        target.chipGroup = Utils.findRequiredViewAsType(source, R.id.notification_chip_group, "field 'chipGroup'", ChipGroup.class);
    }

    @Override
    public void unbind() {
        NotificationsHolder target = this.target;
        // A second call throws because target is already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photo = null;
        target.title = null;
        target.description = null;
        // After this, NotificationsHolder.setDate skips its update because it checks date for
        // null.
        target.date = null;
        target.divider = null;
        target.container = null;
        target.containerColor = null;
        target.chipGroup = null;
    }
}
