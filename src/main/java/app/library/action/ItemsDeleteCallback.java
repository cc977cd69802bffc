/*
 * Carries the items being deleted and the activity that asked for the deletion, so the
 * PlaylistRemover given this marker can reach both.
 */
package app.library.action;

import com.prisario.mix.base.BaseActivity;

import app.playlist.ops.PlaylistSettings;

import java.util.List;

public final class ItemsDeleteCallback implements PlaylistSettings.Marker {
    public final List items;
    public final BaseActivity activity;

    public ItemsDeleteCallback(List items, BaseActivity activity) {
        this.items = items;
        this.activity = activity;
    }
}
