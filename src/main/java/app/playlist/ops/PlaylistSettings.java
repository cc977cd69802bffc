/*
 * Copies the current skin's secondary text, highlight and hint colors, a tinted icon drawable and
 * its placeholder drawable into the ClipSettings singleton. The copy happens only on the first
 * call, or on the next call after settingsLoaded is set back to false. Later calls return the
 * settings as already filled.
 */
package app.playlist.ops;

import android.graphics.drawable.Drawable;

import app.settings.ClipSettings;
import privacy.ViewUtils;
import ui.skin.SkinManager;
import ui.skin.SkinStyle;

public class PlaylistSettings
{

    /**
     * Public and static; setting it to false makes the next loadSettings call read the skin again.
     */
    public static boolean settingsLoaded;

    public PlaylistSettings()
    {
    }

    public static ClipSettings loadSettings()
    {
        ClipSettings clipsettings = ClipSettings.getInstance();
        if (!settingsLoaded)
        {
            SkinStyle skinstyle = SkinManager.getInstance().getStyle();
            clipsettings.secondaryTextColor = skinstyle.getSecondaryTextColor();
            ClipSettings.instance.highlightColor = skinstyle.getHighlightColor();
            ClipSettings.instance.hintColor = skinstyle.getHintColor();
            Drawable drawable = ViewUtils.createTintedDrawable(skinstyle.getIconColor(), skinstyle.getHighlightColor(), 4);
            ClipSettings.instance.drawable = drawable;
            ClipSettings.instance.placeholderDrawable = skinstyle.getPlaceholderDrawable();
            settingsLoaded = true;
        }
        return clipsettings;
    }

    /**
     * Tag type held by PlaylistRemover, which casts it to ItemsDeleteCallback before use.
     */
    public interface Marker {}

}
