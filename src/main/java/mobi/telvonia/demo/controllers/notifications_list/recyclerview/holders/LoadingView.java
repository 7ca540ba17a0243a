/*
 * Contract for a row that can show or hide its loading indicator.
 */
package mobi.telvonia.demo.controllers.notifications_list.recyclerview.holders;

public interface LoadingView {

    void setLoading(boolean loading);
}
