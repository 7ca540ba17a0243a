/*
 * One-method callback for loading more items; NotificationsAdapter stores one instance.
 */
package mobi.telvonia.demo.controllers.notifications_list.j;

public interface LoadMoreListener {

    void onLoadMore();
}
