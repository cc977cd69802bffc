package app.audio.output;

import lib.core.editor.config.ClipSettings;
import ui.skin.SkinApplier;
import ui.skin.SkinStyle;
import privacy.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ClipConfigLoader {
    public static AtomicBoolean initialized = new AtomicBoolean();

    /**
     * Returns the shared ClipSettings. Skin colors are copied into it only on the first call in
     * the process.
     */
    public static ClipSettings loadConfig() {
        ClipSettings config = ClipSettings.getInstance();

        // 判断全局配置
        if (!initialized.getAndSet(true)) {
            // 加载配置
            SkinStyle style = SkinApplier.getInstance().getStyle();
            // The getAndSet above already set the flag, so this block runs at most once. Later
            // skin changes do not reach these fields.
            config.textColor = style.getSecondaryTextColor();                 // 普通文字
            ClipSettings.instance.progressColor = style.getHighlightColor();  // 进度条颜色
            ClipSettings.instance.playingTextColor = style.getHintColor();
            ClipSettings.instance.rippleDrawable = ViewUtils.createRippleDrawable(style.getIconColor(), style.getHighlightColor(), 4);
            ClipSettings.instance.ratePreview = style.getPlaceholderDrawable();
            initialized.set(true);
        }

        return config;
    }
}
