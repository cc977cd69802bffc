/*
 * Forwards a permission request to the parent PermissionOperation only when
 * ViewUtils.isSdkAtLeast(31) is false. Otherwise requestOperation returns without doing anything.
 */
package app.playlist.ops;

import android.content.Context;

import app.media.MediaItem;
import app.util.operation.ListEntry;
import app.util.operation.permission.PermissionOperation;
import privacy.ViewUtils;

public class GuardedRemoveOperation
    extends PermissionOperation
{

    public GuardedRemoveOperation()
    {
    }

    @Override
    public void requestOperation(Context context, ListEntry<? extends MediaItem> listentry, boolean flag)
    {
        if (!ViewUtils.isSdkAtLeast(31))
        {
            super.requestOperation(context, listentry, flag);
        }
    }
}
