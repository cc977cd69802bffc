/*
 * Copies the current skin's colors and drawables into ClipSettings the first time loadConfig runs,
 * and returns the settings on every call.
 */
package app.audio.output;

import app.settings.ClipSettings;
import ui.skin.SkinApplier;
import ui.skin.SkinStyle;
import privacy.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ClipConfigLoader {
    public static AtomicBoolean initialized = new AtomicBoolean();

    public static ClipSettings loadConfig() {
        ClipSettings config = ClipSettings.getInstance();

        // 判断全局配置
        if (!initialized.getAndSet(true)) {
            // 加载配置
            SkinStyle style = SkinApplier.getInstance().getStyle();
            config.secondaryTextColor = style.getSecondaryTextColor();                 // 普通文字
            ClipSettings.instance.highlightColor = style.getHighlightColor();  // 进度条颜色
            ClipSettings.instance.hintColor = style.getHintColor();
            // The ripple drawable is built from the icon color and the highlight color.
            ClipSettings.instance.drawable = ViewUtils.createRippleDrawable(style.getIconColor(), style.getHighlightColor(), 4);
            ClipSettings.instance.placeholderDrawable = style.getPlaceholderDrawable();
            initialized.set(true);
        }

        return config;
    }
}
