package cn.belrotor.ioslikeui;

/**
 * A row as its ItemCallback sees it.
 */
public interface SettingItem extends ListItemData {
    /**
     * The row's title.
     */
    String getName();

    /**
     * The state the row declares for a switch that stores nothing.
     */
    boolean isDefaultOn();
}
