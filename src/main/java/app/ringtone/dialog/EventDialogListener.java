/*
 * Callback pair for generic event objects and refresh requests.
 */
package app.ringtone.dialog;

public interface EventDialogListener {
    void onEvent(Object obj);

    void onRefresh();
}
