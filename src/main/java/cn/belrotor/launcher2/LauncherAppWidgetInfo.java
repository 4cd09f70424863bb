/*
 * Keeps a hosted widget's state as extras of the item's intent: the constructors hand an intent or
 * stored values to ItemInfo, and the accessors read or write the widget id and the cell spans in
 * that same intent.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;

/**
 * A hosted app widget, stored in the favorites table. Its widget id travels in the stored intent
 * as AppWidgetManager.EXTRA_APPWIDGET_ID, next to the item class extra and the cells it spans.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

    LauncherAppWidgetInfo() {
    }

    public LauncherAppWidgetInfo(Intent intent) {
        super(intent);
    }

    public LauncherAppWidgetInfo(ContentValues values) {
        super(values);
    }

    public LauncherAppWidgetInfo(int appWidgetId) {
        super(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra("mobi.ralvoto.launcher.shortcut", LauncherAppWidgetInfo.class.getName()));
    }

    public int getAppWidgetId() {
        // Gives -1 both when there is no intent and when the id extra is absent.
        return intent != null ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;
    }

    public int getSpanX() {
        // Unlike getAppWidgetId, the span getters and setSpan need a non-null intent; a missing
        // extra counts as one cell.
        return intent.getIntExtra("spanX", 1);
    }

    public int getSpanY() {
        return intent.getIntExtra("spanY", 1);
    }

    public void setSpan(int spanX, int spanY) {
        intent.putExtra("spanX", spanX).putExtra("spanY", spanY);
    }
}
