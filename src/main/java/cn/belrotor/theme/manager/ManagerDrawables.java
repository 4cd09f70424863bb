/*
 * Exposes four int constants that alias drawable resource ids for the placeholder, default icon,
 * preview and background images.
 */
package cn.belrotor.theme.manager;

/**
 * Resource management.
 */
public final class ManagerDrawables {

    public static final int iconPlaceholder = R.drawable.placeholder;

    public static final int iconDefault = R.drawable.icon_default;

    public static final int iconPreview = R.drawable.icon_preview;

    public static final int iconBackground = R.drawable.background;
}
