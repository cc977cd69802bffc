/*
 * Concrete skin style with no members of its own; everything comes from ThemeSkin.
 */
package ui.skin;

import skin.ThemeSkin;

public class DefaultSkinStyle extends ThemeSkin {
}
