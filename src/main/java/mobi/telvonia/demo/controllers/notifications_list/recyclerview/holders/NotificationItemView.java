/*
 * The presenter casts row holders to this type and calls its setters while binding;
 * startItemAnimation runs on bind and clearItemAnimation on detach.
 */
package mobi.telvonia.demo.controllers.notifications_list.recyclerview.holders;

import android.view.animation.AlphaAnimation;

import java.util.List;

/**
 * What the presenter can set on a notification row.
 */
public interface NotificationItemView {

    void setTags(List<Integer> tagIds);

    void setImageUrl(String url);

    void setDescription(String text);

    void setDate(String text);

    void setTitle(String text);

    void clearItemAnimation();

    void startItemAnimation(AlphaAnimation animation);
}
