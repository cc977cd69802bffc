/*
 * Exercises the audio library screen as the mixer and other callers open it. It covers browsing
 * the tabs, sorting and searching, the track and playlist menus, building playlists through the
 * item and playlist pickers, the deck queue page, multi-selection, and the mode that returns a
 * picked track. Setup writes four files with known tags, lengths and modification times, so every
 * expected order and count follows from them. The helpers read state through the views: rows lays
 * a RecyclerView out so its rows exist, choose and menu act on the last popup in
 * BasePopup.popupList, and shown finds a dialog fragment after an idle round. Queue and playlist
 * results are checked against PlayerManager's deck queues and DatabaseHelper as well as the
 * screen.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioItemSelect;
import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.activity.model.LibraryOptions;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio.menu.AudioPreviewDialog;
import app.fragment.audioset.AudioLibraryFragment;
import app.fragment.audioset.AudioListFragment;
import app.fragment.audioset.AudioQueueFragment;
import app.fragment.audioset.AudioSearchFragment;
import app.fragment.audioset.AudioSetFragment;
import app.fragment.audioset.SelectionToolbarController;
import app.library.action.ClearQueueDialog;
import app.library.action.DeleteItemsDialog;
import app.library.action.DeletePlaylistDialog;
import app.library.action.NewPlaylistDialog;
import app.library.action.RenameAudioItemDialog;
import app.library.action.RenamePlaylistDialog;
import app.popup.BasePopup;
import app.popup.ListPopup;
import app.popup.PopupItem;
import app.playlist.database.DatabaseHelper;
import app.player.PlayerManager;
import app.startup.StartupManager;
import mix.music.djing.remix.song.R;
import testing.AppHost;

/** The library and playlist jobs, from the library screen as the mixer opens it for a deck. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * Three MP3s carry title, artist, album and genre tags, and Blue Sky has no genre. One WAV
     * under DJMusicGrid/Output has no tags; the tabs count it under Unknown, and the My Mixes tab
     * lists it.
     */
    @Before
    public void library() throws Exception {
        AppHost.freshProcess();
        AppHost.installMediaStore();
        File music = AppHost.musicDir();
        AppHost.writeMp3(new File(music, "Live/one.mp3"), 6, "Moon River", "Ann", "Live", "Jazz");
        AppHost.writeMp3(new File(music, "Live/two.mp3"), 9, "Blue Sky", "Bob", "Live", null);
        AppHost.writeMp3(new File(music, "Studio/three.mp3"), 7, "Ash Tree", "Ann", "Studio", "Jazz");
        AppHost.writeWav(new File(music, "DJMusicGrid/Output/Mix 1.wav"), 1, 8000, 0);
        // added in this order, a day apart
        String[] added = {"Live/one.mp3", "Live/two.mp3", "Studio/three.mp3", "DJMusicGrid/Output/Mix 1.wav"};
        // Each file's modification time is 86,400,000 ms, one day, after the previous one, so Date
        // added follows the order of this array.
        for (int i = 0; i < added.length; i++) {
            new File(music, added[i]).setLastModified(1_700_000_000_000L + i * 86_400_000L);
        }
    }

    /** Opens the library as the mixer's add-music button does for the deck. */

    static ActivityAudioLibrary openForDeck(int deck) {
        // A bare Activity is the caller; startForOutput passes the deck number, and startNext
        // builds the library activity it started.
        Activity mixer = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAudioLibrary.startForOutput(mixer, deck);
        ActivityAudioLibrary library = AppHost.startNext(ActivityAudioLibrary.class);
        // The long settle gives the pages time to load their lists before any row is read.
        AppHost.settle(800);
        return library;
    }

    /**
     * The tabbed page is looked up by its class name, used as the fragment tag.
     */
    static AudioLibraryFragment libraryPage(ActivityAudioLibrary library) {
        return (AudioLibraryFragment) library.getSupportFragmentManager()
                .findFragmentByTag(AudioLibraryFragment.class.getName());
    }

    static Fragment top(ActivityAudioLibrary library) {
        // Returns whichever fragment sits in the container: the tabs, or a page opened over them.
        return library.getSupportFragmentManager().findFragmentById(R.id.audio_fragment_container);
    }

    /**
     * Selects the tab and idles so the pager shows it; currentFragment then returns that tab's
     * page.
     */
    static Fragment tabsPage(AudioLibraryFragment library, int tab) {
        library.tabLayout.getTabAt(tab).select();
        AppHost.idle(100);
        return library.currentFragment();
    }

    static View page(AudioLibraryFragment library, int tab) {
        return tabsPage(library, tab).getView();
    }

    /** The text of the given view in each shown row of the page's list. */

    static List<String> rows(View page, int textId) {
        // The list is measured at exactly 1080 × 4000 and laid out, because a RecyclerView creates
        // child views only during layout. Rows past 4000 pixels would be missing, but the lists
        // here hold at most four rows.
        RecyclerView list = page.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Lays the list out through rows first, then returns the first row whose title matches; on
     * failure, the error names the titles that were shown.
     */
    static View row(View page, String title) {
        rows(page, R.id.music_item_title);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.music_item_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title + " in " + rows(page, R.id.music_item_title));
    }

    /** Picks the entry of the popup menu shown last, as a tap on its row does. */

    static void choose(String title) {
        // The last popup shown is the one at the end of popupList. A tap is simulated with
        // performItemClick at position i without a row view, followed by an idle round for the
        // work it posts.
        ListPopup<?> popup = (ListPopup<?>) BasePopup.popupList.get(BasePopup.popupList.size() - 1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.items.size(); i++) {
            titles.add(popup.items.get(i).getTitle(popup.activity));
            if (titles.get(i).equals(title)) {
                popup.listView.performItemClick(null, i, i);
                AppHost.idle(100);
                return;
            }
        }
        throw new AssertionError("no " + title + " in " + titles);
    }

    /**
     * Lists the same titles choose compares against; for a track menu, the first entry is the
     * track's own title.
     */
    static List<String> menu() {
        ListPopup<?> popup = (ListPopup<?>) BasePopup.popupList.get(BasePopup.popupList.size() - 1);
        List<String> titles = new ArrayList<>();
        for (PopupItem item : popup.items) titles.add(item.getTitle(popup.activity));
        return titles;
    }

    /**
     * Runs the toolbar menu item as a tap would, then idles for what it posts.
     */
    static void toolbarAction(Toolbar toolbar, int id) {
        toolbar.getMenu().performIdentifierAction(id, 0);
        AppHost.idle(200);
    }

    static List<String> titles(List<AudioItem> items) {
        List<String> titles = new ArrayList<>();
        for (AudioItem item : items) titles.add(item.title);
        return titles;
    }

    /**
     * Reads deck's queue straight from PlayerManager, not from the screen.
     */
    static List<String> queue(int deck) {
        return titles(PlayerManager.getInstance().getTrack(deck).playlist.queue.queue);
    }

    /**
     * Taps the row's menu button, which opens the popup that choose and menu then read.
     */
    static void itemMenu(View page, String title) {
        row(page, title).findViewById(R.id.music_item_menu).performClick();
        AppHost.idle(100);
    }

    /**
     * Idles first so a dialog opened by the previous click is attached, then returns the first
     * fragment of that type.
     */
    static <T extends Fragment> T shown(BaseActivity activity, Class<T> type) {
        AppHost.idle(100);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Taps the dialog's OK button and settles so the work it starts can finish.
     */
    static void ok(Fragment dialog) {
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        AppHost.settle(400);
    }

    /** Makes a playlist with the button of the playlists page and picks its first tracks in the picker that follows. */

    static void newPlaylist(ActivityAudioLibrary library, String name, String... tracks) {
        // The floating button on the playlists tab opens the name dialog. OK leads to the item
        // picker, where each named row is tapped before saving. The picker finishing shows the
        // save went through; with no tracks named, an empty playlist is saved.
        AppHost.idle(600);
        library.libraryPresenter.floatingButton.performClick();
        NewPlaylistDialog dialog = shown(library, NewPlaylistDialog.class);
        dialog.nameEdit.setText(name);
        ok(dialog);
        ActivityAudioItemSelect picker = AppHost.startNext(ActivityAudioItemSelect.class);
        AppHost.settle(300);
        View content = picker.findViewById(android.R.id.content);
        for (String track : tracks) {
            row(content, track).performClick();
        }
        toolbarAction(picker.toolbar, R.id.menu_save);
        AppHost.settle(400);
        assertTrue(picker.isFinishing());
    }

    /** In the playlist picker that the app started, taps the playlist. */

    static void pickPlaylist(String name) {
        // The picker closes as soon as a playlist row is tapped.
        ActivityAudioSetSelect picker = AppHost.startNext(ActivityAudioSetSelect.class);
        AppHost.settle(300);
        row(picker.findViewById(android.R.id.content), name).performClick();
        AppHost.settle(400);
        assertTrue(picker.isFinishing());
    }

    /** A drag by the row's handle, one move step as the touch helper makes it. */
    static void drag(AudioQueueFragment queue, int from, int to) throws Exception {
        // ACTION_DOWN on the row's drag handle starts the drag. The private mCallback of
        // ItemTouchHelper is then read by reflection, and onMove followed by onMoved repeats one
        // step of what the helper does while dragging. onMoved runs only if onMove accepts the
        // move.
        RecyclerView list = queue.recyclerView;
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(from);
        RecyclerView.ViewHolder target = list.findViewHolderForAdapterPosition(to);
        dragged.itemView.findViewById(R.id.music_item_drag).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(queue.itemTouchHelper);
        if (callback.onMove(list, dragged, target)) {
            callback.onMoved(list, dragged, from, target, to, 0, 0);
        }
    }

    /** Long-presses the first row, taps the others, then picks the selection bar's action. */

    static void selectAnd(ActivityAudioLibrary library, View page, int action, String... tracks) {
        // A long click opens selection mode with the first track, and each further click adds one.
        // The bar title counts them, so three tracks give "3 items selected".
        row(page, tracks[0]).performLongClick();
        for (int i = 1; i < tracks.length; i++) row(page, tracks[i]).performClick();
        SelectionToolbarController selection = library.libraryPresenter.selectionView;
        assertEquals(tracks.length + " items selected", selection.toolbar.getTitle());
        toolbarAction(selection.toolbar, action);
    }

    @Test
    public void tabsWithCountsOpenASetAndTheTabIsRemembered() {
        // There are six tabs, and the first open starts on TRACKS at index 1. Tracks are sorted by
        // title, and My Mixes lists only the WAV under Output.
        ActivityAudioLibrary library = openForDeck(0);
        AudioLibraryFragment tabs = libraryPage(library);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.tabLayout.getTabCount(); i++) titles.add(String.valueOf(tabs.tabLayout.getTabAt(i).getText()));
        assertEquals(Arrays.asList("MY MIXES", "TRACKS", "ARTISTS", "ALBUMS", "FOLDERS", "PLAYLISTS"), titles);
        assertEquals(1, tabs.viewPager.getCurrentItem());
        assertEquals(Arrays.asList("Ash Tree", "Blue Sky", "Mix 1", "Moon River"), rows(page(tabs, 1), R.id.music_item_title));
        assertEquals(Arrays.asList("Mix 1"), rows(page(tabs, 0), R.id.music_item_title));

        View artists = page(tabs, 2);
        // Ann has two tracks, and the untagged WAV falls under Unknown. A count reads "2 Tracks"
        // for more than one track but "1 track" for one.
        assertEquals(Arrays.asList("Ann", "Bob", "Unknown"), rows(artists, R.id.music_item_title));
        assertEquals(Arrays.asList("2 Tracks", "1 track", "1 track"), rows(artists, R.id.music_item_count));
        View folders = page(tabs, 4);
        // Folders are named by their last path part, so DJMusicGrid/Output shows as Output.
        assertEquals(Arrays.asList("Live", "Output", "Studio"), rows(folders, R.id.music_item_title));
        View albums = page(tabs, 3);
        assertEquals(Arrays.asList("Live", "Studio", "Unknown"), rows(albums, R.id.music_item_title));
        assertEquals(Arrays.asList("2 Tracks", "1 track", "1 track"), rows(albums, R.id.music_item_count));

        // an album opens its tracks on a page of its own, over the tabs
        row(albums, "Live").performClick();
        // The album opens as an AudioListFragment over the tabs, titled with the album name and
        // listing its tracks in title order.
        AppHost.idle(100);
        AudioListFragment album = (AudioListFragment) top(library);
        assertEquals("Live", album.toolbar.getTitle());
        assertEquals(Arrays.asList("Blue Sky", "Moon River"), rows(album.getView(), R.id.music_item_title));

        // The first back closes the album page, and the second finishes the activity. The albums
        // tab was shown last, so the library opened again, even for the other deck, starts on
        // index 3.
        library.onBackPressed();
        library.onBackPressed();
        AppHost.idle(100);
        assertTrue(library.isFinishing());
        assertEquals(3, libraryPage(openForDeck(1)).viewPager.getCurrentItem());
    }

    @Test
    public void sortByTitleDateDurationUpAndDownAndSearch() {
        ActivityAudioLibrary library = openForDeck(0);
        AudioLibraryFragment tabs = libraryPage(library);
        View tracks = page(tabs, 1);
        assertTrue(tabs.sortMenuItem.isVisible());
        // The sort menu lists a header and then three keys.
        toolbarAction(tabs.toolbar, R.id.menu_sort);
        assertEquals(Arrays.asList("Sort by", "Title", "Date added", "Duration"), menu());
        choose("Duration");
        // With the lengths written at setup (1, 6, 7 and 9), Duration sorts shortest first;
        // choosing Duration again reverses the order.
        assertEquals(Arrays.asList("Mix 1", "Moon River", "Ash Tree", "Blue Sky"), rows(tracks, R.id.music_item_title));
        toolbarAction(tabs.toolbar, R.id.menu_sort);
        choose("Duration");
        assertEquals(Arrays.asList("Blue Sky", "Ash Tree", "Moon River", "Mix 1"), rows(tracks, R.id.music_item_title));
        toolbarAction(tabs.toolbar, R.id.menu_sort);
        // Date added lists the newest first, the reverse of the setup order; Title then goes back
        // to A to Z.
        choose("Date added");
        assertEquals(Arrays.asList("Mix 1", "Ash Tree", "Blue Sky", "Moon River"), rows(tracks, R.id.music_item_title));
        toolbarAction(tabs.toolbar, R.id.menu_sort);
        choose("Title");
        assertEquals(Arrays.asList("Ash Tree", "Blue Sky", "Mix 1", "Moon River"), rows(tracks, R.id.music_item_title));
        // the sort is kept by the other pages' lists too
        row(page(tabs, 3), "Live").performClick();
        // The album page opened after sorting by title lists its tracks in title order too.
        AppHost.idle(100);
        assertEquals(Arrays.asList("Blue Sky", "Moon River"), rows(top(library).getView(), R.id.music_item_title));
        library.onBackPressed();
        AppHost.idle(100);

        // search matches title or artist, whatever the case typed
        toolbarAction(tabs.toolbar, R.id.menu_search);
        // Search opens its own fragment and matches title or artist regardless of case. ANN finds
        // Ann's two tracks, sky finds Blue Sky, and text with no match leaves the adapter empty.
        AudioSearchFragment search = (AudioSearchFragment) top(library);
        AppHost.idle(200);
        search.searchView.getEditText().setText("ANN");
        assertEquals(Arrays.asList("Ash Tree", "Moon River"), rows(search.getView(), R.id.music_item_title));
        search.searchView.getEditText().setText("sky");
        assertEquals(Arrays.asList("Blue Sky"), rows(search.getView(), R.id.music_item_title));
        search.searchView.getEditText().setText("nothing like it");
        assertEquals(0, search.adapter.getItemCount());
    }

    /**
     * Opened for deck B, the track menu starts with the title, and "Play this list" shows the size
     * of the list it belongs to, here 4.
     */
    @Test
    public void itemMenuPlaysQueuesPreviewsSharesRenamesAndDeletes() throws Exception {
        ActivityAudioLibrary library = openForDeck(1);
        AudioLibraryFragment tabs = libraryPage(library);
        View tracks = page(tabs, 1);
        itemMenu(tracks, "Blue Sky");
        assertEquals(Arrays.asList("Blue Sky", "Play", "Play next", "Play this list(4)", "Add to queue",
                "Add to playlist", "Preview"), menu());
        // Play replaces deck 1's queue with this one track and makes it current; the row then
        // shows its music_item_mask_b view.
        choose("Play");
        assertEquals(Arrays.asList("Blue Sky"), queue(1));
        assertEquals("Blue Sky", PlayerManager.getInstance().getTrack(1).playlist.getCurrentItem().title);
        assertEquals(View.VISIBLE, row(tracks, "Blue Sky").findViewById(R.id.music_item_mask_b).getVisibility());
        itemMenu(tracks, "Moon River");
        // Add to queue appends Moon River at the end, and Play next puts Ash Tree right after the
        // current Blue Sky.
        choose("Add to queue");
        itemMenu(tracks, "Ash Tree");
        choose("Play next");
        assertEquals(Arrays.asList("Blue Sky", "Ash Tree", "Moon River"), queue(1));
        itemMenu(tracks, "Mix 1");
        // Play this list replaces the queue with the whole list in its shown order and makes the
        // tapped Mix 1 current. Deck 0's queue stays empty.
        choose("Play this list(4)");
        assertEquals(Arrays.asList("Ash Tree", "Blue Sky", "Mix 1", "Moon River"), queue(1));
        assertEquals("Mix 1", PlayerManager.getInstance().getTrack(1).playlist.getCurrentItem().title);
        // the menu of the library opened for deck B plays on deck B only
        assertEquals(0, queue(0).size());

        File moon = new File(AppHost.musicDir(), "Live/one.mp3");
        // Robolectric's media player needs media info registered for the path; a duration of 6000
        // ms makes the dialog show 00:06.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(moon.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        itemMenu(tracks, "Moon River");
        choose("Preview");
        AudioPreviewDialog preview = (AudioPreviewDialog) BasePopup.popupList.get(BasePopup.popupList.size() - 1);
        assertEquals("00:06", ((TextView) preview.container.findViewById(R.id.dialog_music_total_time)).getText().toString());
        // it plays at once; its button pauses and plays again
        AppHost.settle(300);
        // Once settled, the preview player reports state 3; the play button moves it to 4 and back
        // to 3. Dismissing the popup sets the dialog's player field to null.
        assertEquals(3, preview.player.player.getState());
        preview.playButton.performClick();
        assertEquals(4, preview.player.player.getState());
        preview.playButton.performClick();
        assertEquals(3, preview.player.player.getState());
        preview.popupWindow.dismiss();
        assertEquals(null, preview.player);

        // a recording of mine can also be shared, renamed and deleted
        View mixes = page(tabs, 0);
        // A file under the Output folder gets extra entries in its menu: Rename, Share and Delete.
        itemMenu(mixes, "Mix 1");
        assertEquals(Arrays.asList("Mix 1", "Rename", "Play", "Play next", "Add to queue", "Add to playlist",
                "Preview", "Share", "Delete"), menu());
        choose("Share");
        // Share starts a chooser that wraps ACTION_SEND with the file's URI as the stream; the
        // space in the name appears percent-encoded.
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("Mix%201.wav"));

        itemMenu(mixes, "Mix 1");
        choose("Rename");
        // Rename changes the file on disk and keeps its .wav extension.
        RenameAudioItemDialog rename = shown(library, RenameAudioItemDialog.class);
        rename.nameEdit.setText("Night Mix");
        ok(rename);
        File renamed = new File(AppHost.musicDir(), "DJMusicGrid/Output/Night Mix.wav");
        assertTrue(renamed.exists());
        assertEquals(Arrays.asList("Night Mix"), rows(mixes, R.id.music_item_title));

        // Delete, after its dialog, removes the file and its row from both My Mixes and Tracks.
        itemMenu(mixes, "Night Mix");
        choose("Delete");
        ok(shown(library, DeleteItemsDialog.class));
        assertFalse(renamed.exists());
        assertEquals(0, rows(mixes, R.id.music_item_title).size());
        assertEquals(Arrays.asList("Ash Tree", "Blue Sky", "Moon River"), rows(tracks, R.id.music_item_title));
    }

    @Test
    public void playlistsAreMadeFilledRenamedEmptiedAndDeleted() {
        ActivityAudioLibrary library = openForDeck(0);
        StartupManager.getInstance().consent.setConsent(true);
        AudioLibraryFragment tabs = libraryPage(library);
        View playlists = page(tabs, 5);
        newPlaylist(library, "Party", "Moon River", "Blue Sky");
        newPlaylist(library, "Chill");
        // Playlists are listed in the order they were made, each with its track count.
        assertEquals(Arrays.asList("Party", "Chill"), rows(playlists, R.id.music_item_title));
        assertEquals(Arrays.asList("2 Tracks", "0 Tracks"), rows(playlists, R.id.music_item_count));

        // a track, then a whole playlist, added to another playlist
        itemMenu(page(tabs, 1), "Ash Tree");
        // Ash Tree goes into Chill through the item menu and the playlist picker.
        choose("Add to playlist");
        pickPlaylist("Chill");
        row(page(tabs, 5), "Party").performClick();
        AppHost.settle(500);
        AudioListFragment party = (AudioListFragment) top(library);
        assertEquals(Arrays.asList("Moon River", "Blue Sky"), rows(party.getView(), R.id.music_item_title));
        // The playlist page's more menu offers four actions. Add to playlist copies Party's two
        // tracks into Chill, which then holds 3 with Ash Tree.
        toolbarAction(party.toolbar, R.id.menu_more);
        assertEquals(Arrays.asList("Add songs", "Add to playlist", "Rename", "Delete"), menu());
        choose("Add to playlist");
        pickPlaylist("Chill");
        library.onBackPressed();
        assertEquals(Arrays.asList("2 Tracks", "3 Tracks"), rows(page(tabs, 5), R.id.music_item_count));
        row(page(tabs, 5), "Party").performClick();
        AppHost.idle(100);
        party = (AudioListFragment) top(library);

        // Renaming to a name another playlist already has leaves the dialog open. A new name
        // closes it and retitles the page.
        toolbarAction(party.toolbar, R.id.menu_more);
        choose("Rename");
        RenamePlaylistDialog rename = shown(library, RenamePlaylistDialog.class);
        rename.nameEdit.setText("Chill");
        ok(rename);
        assertFalse(rename.isRemoving());
        rename.nameEdit.setText("Party Mix");
        ok(rename);
        assertEquals("Party Mix", party.toolbar.getTitle());

        // Remove from playlist drops the track from this list only; the file and other lists keep
        // it.
        itemMenu(party.getView(), "Moon River");
        choose("Remove from playlist");
        AppHost.settle(300);
        assertEquals(Arrays.asList("Blue Sky"), rows(party.getView(), R.id.music_item_title));

        // In the Add songs picker, a track already in the list is disabled; saving appends Mix 1.
        toolbarAction(party.toolbar, R.id.menu_more);
        choose("Add songs");
        ActivityAudioItemSelect picker = AppHost.startNext(ActivityAudioItemSelect.class);
        AppHost.settle(300);
        View content = picker.findViewById(android.R.id.content);
        assertFalse(row(content, "Blue Sky").isEnabled());
        row(content, "Mix 1").performClick();
        toolbarAction(picker.toolbar, R.id.menu_save);
        AppHost.settle(400);
        assertEquals(Arrays.asList("Blue Sky", "Mix 1"), rows(party.getView(), R.id.music_item_title));

        // Delete, once confirmed, pops back to the tabs and removes the playlist. Chill keeps the
        // tracks copied from it, as the database query shows.
        toolbarAction(party.toolbar, R.id.menu_more);
        choose("Delete");
        ok(shown(library, DeletePlaylistDialog.class));
        assertEquals(libraryPage(library), top(library));
        assertEquals(Arrays.asList("Chill"), rows(page(tabs, 5), R.id.music_item_title));
        assertEquals(Arrays.asList("Ash Tree", "Blue Sky", "Moon River"),
                titles(DatabaseHelper.getInstance().queryItems(((AudioSetFragment) tabs.currentFragment()).adapter.audioSets.get(0))));
    }

    @Test
    public void theDeckQueueIsShownReorderedSetAndCleared() throws Exception {
        // Play this list fills deck A's queue with all four tracks and makes Ash Tree current. The
        // floating button then opens the queue page, titled QueueA with the count.
        ActivityAudioLibrary library = openForDeck(0);
        StartupManager.getInstance().consent.setConsent(true);
        View tracks = page(libraryPage(library), 1);
        itemMenu(tracks, "Ash Tree");
        choose("Play this list(4)");
        AppHost.idle(600);
        library.libraryPresenter.floatingButton.performClick();
        AppHost.idle(200);
        AudioQueueFragment queue = (AudioQueueFragment) top(library);
        assertEquals("QueueA(4)", queue.toolbar.getTitle());
        assertEquals(Arrays.asList("Ash Tree", "Blue Sky", "Mix 1", "Moon River"), rows(queue.getView(), R.id.music_item_title));

        // the current track dragged by its handle one place down, then another dragged onto it: it stays current
        drag(queue, 0, 1);
        // The current item follows its track, not its position: after the second drag, Ash Tree
        // sits at index 2 and is still current.
        assertEquals(Arrays.asList("Blue Sky", "Ash Tree", "Mix 1", "Moon River"), queue(0));
        drag(queue, 2, 1);
        assertEquals(Arrays.asList("Blue Sky", "Mix 1", "Ash Tree", "Moon River"), rows(queue.getView(), R.id.music_item_title));
        assertEquals(Arrays.asList("Blue Sky", "Mix 1", "Ash Tree", "Moon River"), queue(0));
        assertEquals("Ash Tree", PlayerManager.getInstance().getTrack(0).playlist.getCurrentItem().title);
        // a tap makes a track current; its button takes it out of the queue
        row(queue.getView(), "Mix 1").performClick();
        // A tap on a queue row makes it current. The row's menu button takes its track out of the
        // queue, and the title count drops to 3.
        assertEquals("Mix 1", PlayerManager.getInstance().getTrack(0).playlist.getCurrentItem().title);
        row(queue.getView(), "Moon River").findViewById(R.id.music_item_menu).performClick();
        AppHost.idle(100);
        assertEquals(Arrays.asList("Blue Sky", "Mix 1", "Ash Tree"), rows(queue.getView(), R.id.music_item_title));
        assertEquals("QueueA(3)", queue.toolbar.getTitle());

        // Clear asks first; after OK the deck queue is empty and the title shows 0.
        toolbarAction(queue.toolbar, R.id.menu_more);
        assertEquals(Arrays.asList("Add to playlist", "Clear"), menu());
        choose("Clear");
        ok(shown(library, ClearQueueDialog.class));
        assertEquals(0, queue(0).size());
        assertEquals("QueueA(0)", queue.toolbar.getTitle());
    }

    @Test
    public void selectedTracksGoToAPlaylistOrTheQueueOrAreDeleted() {
        ActivityAudioLibrary library = openForDeck(1);
        StartupManager.getInstance().consent.setConsent(true);
        AudioLibraryFragment tabs = libraryPage(library);
        View tracks = page(tabs, 1);
        // Add to queue appends the selected tracks in the order they were picked and closes the
        // selection bar.
        selectAnd(library, tracks, R.id.menu_add_to_queue, "Moon River", "Blue Sky");
        assertEquals(Arrays.asList("Moon River", "Blue Sky"), queue(1));
        assertFalse(library.libraryPresenter.selectionView.isSelectionVisible());
        // into a playlist made there and then, with the playlist picker's button
        selectAnd(library, tracks, R.id.menu_add_to_list, "Blue Sky", "Mix 1", "Ash Tree");
        // Add to list opens the playlist picker. A playlist made there with its floating button
        // receives the three selected tracks in the order picked, and the picker closes right
        // after OK.
        ActivityAudioSetSelect picker = AppHost.startNext(ActivityAudioSetSelect.class);
        AppHost.idle(600);
        picker.presenter.floatingButton.performClick();
        NewPlaylistDialog dialog = shown(picker, NewPlaylistDialog.class);
        dialog.nameEdit.setText("Party");
        ok(dialog);
        assertTrue(picker.isFinishing());
        AudioItemSet party = ((AudioSetFragment) tabsPage(tabs, 5)).adapter.audioSets.get(0);
        assertEquals(Arrays.asList("Blue Sky", "Mix 1", "Ash Tree"), titles(DatabaseHelper.getInstance().queryItems(party)));

        // Switches back to the tracks tab, since the previous step left the playlists tab
        // selected.
        tracks = page(tabs, 1);
        // Deleting the selection removes both files and their rows. It also removes the tracks
        // from deck B's queue, which held only these two and so ends empty, and from the playlist.
        selectAnd(library, tracks, R.id.menu_delete, "Moon River", "Blue Sky");
        ok(shown(library, DeleteItemsDialog.class));
        AppHost.settle(300);
        assertFalse(new File(AppHost.musicDir(), "Live/one.mp3").exists());
        assertFalse(new File(AppHost.musicDir(), "Live/two.mp3").exists());
        assertEquals(Arrays.asList("Ash Tree", "Mix 1"), rows(tracks, R.id.music_item_title));
        assertEquals(0, queue(1).size());
        assertEquals(Arrays.asList("Mix 1", "Ash Tree"), titles(DatabaseHelper.getInstance().queryItems(party)));
    }

    @Test
    public void inOutputModeATapReturnsTheTrackAndItsPageOpensAgainNextTime() {
        // Started with LibraryOptions, the library returns a track instead of playing it: the
        // floating button is disabled and rows have no menu button.
        Activity beatPads = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAudioLibrary.start(beatPads, new LibraryOptions(123, "Beat"), false);
        ActivityAudioLibrary library = AppHost.startNext(ActivityAudioLibrary.class);
        AppHost.settle(800);
        assertFalse(library.libraryPresenter.floatingButton.isEnabled());
        row(page(libraryPage(library), 3), "Live").performClick();
        AppHost.idle(100);
        View album = top(library).getView();
        assertEquals(View.GONE, row(album, "Moon River").findViewById(R.id.music_item_menu).getVisibility());
        // A tap finishes the activity with RESULT_OK and the AudioItem under KEY_AUDIO_ITEM.
        row(album, "Moon River").performClick();
        assertTrue(library.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        AudioItem picked = shadowOf(library).getResultIntent().getParcelableExtra("KEY_AUDIO_ITEM");
        assertEquals("Moon River", picked.title);

        // Opened again with the same options, the library goes straight to the album page it
        // showed last.
        ActivityAudioLibrary.start(beatPads, new LibraryOptions(123, "Beat"), false);
        library = AppHost.startNext(ActivityAudioLibrary.class);
        AppHost.settle(300);
        assertEquals("Live", ((AudioListFragment) top(library)).toolbar.getTitle());
    }
}
