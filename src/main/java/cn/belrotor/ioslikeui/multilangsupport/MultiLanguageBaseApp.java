package cn.belrotor.ioslikeui.multilangsupport;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * This {@link Application} implementation supports apk language package.
 */
public class MultiLanguageBaseApp extends Application
{
	/**
     * Called when the application is starting, before any other application objects have been created.
     * Overriding this method to initialize application-wide state (e.g., resources,
     * threads, static variables) is an good one.
     * 
     * If you override this method, be sure to call "super.onCreate()".
     */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The default resources and their locale are read through super so the lookup never sees
		// the merged instance.
		final Resources defaultRes = super.getResources();
		LanguageManager.getInstance().loadLanguage(defaultRes.getConfiguration().locale, 
				getPackageManager(), defaultRes);
	}

	/**
     * Called by the system when the device configuration changes while
     * your component is running.  Note that, unlike activities, other
     * components are never restarted when a configuration changes: they
     * must always deal with the results of the change, by overriding this method.
	 */
	@Override  
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// A change with no locale leaves the current language state untouched.
		if (newConfig.locale != null)
		{
			// Reloads the package for the new locale before the superclass handles the change.
			LanguageManager.getInstance().loadLanguage(newConfig.locale, 
					getPackageManager(), super.getResources());
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Resources getResources()
	{
		// Every consumer of the application context sees the language package texts first, with
		// defaults as fallback.
		final Resources resources = LanguageManager.getInstance().getResources();
		return resources != null ? resources : super.getResources();
	}
}
