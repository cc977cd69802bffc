/*
 * Runnable that jumps a FolderFragment's RecyclerView straight to the stored adapter position,
 * without smooth scrolling.
 */
package app.ringtone.selector;

public final class ScrollToPositionTask implements Runnable {
    public final FolderFragment list;
    public final int position;

    @Override
    public final void run() {
        this.list.recyclerView.scrollToPosition(this.position);
    }

    public ScrollToPositionTask(FolderFragment folderFragment, int i) {
        this.list = folderFragment;
        this.position = i;
    }
}
