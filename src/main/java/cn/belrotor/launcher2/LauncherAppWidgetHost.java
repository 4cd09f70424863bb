/*
 * Hooks widget view creation so that the platform host builds launcher-specific views. The host id
 * passed to the constructor identifies this host's widgets to the AppWidgetHost base class.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Specific {@link AppWidgetHost} that creates our {@link LauncherAppWidgetHostView}
 * for every hosted widget.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        // The widget id and provider info are not read here. Each call builds a fresh view from
        // the given context, and the base class then sets the widget on it.
        return new LauncherAppWidgetHostView(context);
    }
    
}
