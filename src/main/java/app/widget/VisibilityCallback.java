/*
 * Callback pair for reacting when a view is shown or hidden.
 */
package app.widget;

public interface VisibilityCallback {

    void onShow();

    void onHide();

}
