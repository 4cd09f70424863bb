package cn.belrotor.ioslikeui.multilangsupport;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * This class supports to load a language package apk for a {@link android.app.Activity}
 * to show the display texts on UI in a specified language.
 */
public class LanguageManager
{
	private static LanguageManager instance = null;
	
	private LanguageManager()
	{
		languageResources = null;
		currentLocale = null;
	}
	
	/**
	 * Returns the instance of this class which acts as a singleton.
	 * @return the instance
	 */
	public static LanguageManager getInstance()
	{
		// Lazy creation without synchronization; intended for use from the main thread only.
		if (instance == null)
		{
			instance = new LanguageManager();
		}
		
		return instance;
	}		
	
	/**
	 * Returns a factory instance on which {@link android.view.LayoutInflater} calls to
	 * transform a default layout block into a layout view which shows the display texts on UI
	 * in a specified language.
	 * @return the factory instance
	 */
	public LayoutInflater.Factory getFactory()
	{
		// Without language resources there is nothing to redirect, so no factory is handed out.
		return languageResources != null ? factory : null;
	}
	
	/**
	 * Builds the language package name. Chinese locales and locales contained in the
	 * built-in set need no package, so null is returned for them.
	 * @param locale the specified language locale
	 * @return the language package name
	 */
	private static String buildPackageName(Locale locale)
	{
		String packageName = null;
		final String lang = locale.getLanguage();
		// Every Chinese locale, and every key in supportedLocales, returns null, meaning no
		// package is needed.
		if (!"zh".equals(lang))
		{
			// Example: French in Canada gives "fr_CA", which is not in the set, so the package
			// name is PREFIX + "fr_CA".
			final String key = lang + '_' + locale.getCountry();
			if (!supportedLocales.contains(key))
			{
				packageName = PREFIX + key;
			}
		}
		
		return packageName;
	}
	
	/**
	 * Attempts to load language package in accordance with the specified language locale
	 * and read language resources from it. If resources could be read successfully, they
	 * will be merged with default resources as an instance of {@link LanguageResources}.
	 * @param locale the specified language locale
	 * @param manager the {@link PackageManager} instance
	 * @param defaultResources the default resources before merged
	 * @return language resources instance
	 * @see LanguageResources
	 */
	public Resources loadLanguage(Locale locale, PackageManager manager, Resources defaultResources)
	{
		// Returns null without touching the current state, so a previously loaded package stays
		// active.
		if (locale == null)
		{
			return null;
		}
		
		final String packageName = buildPackageName(locale);
		if (packageName == null)
		{
			// A built-in locale clears any package loaded for an earlier locale.
			languageResources = null;
		} 
		else
		{
			if (currentLocale == null)
			{
				currentLocale = locale.toString();
			} 
			else
			{
				final String tmp = locale.toString();			
				// Same locale with resources already loaded: reuse them instead of asking
				// PackageManager again.
				if (tmp.equals(currentLocale) && languageResources != null)
				{
					return languageResources;
				}
				
				currentLocale = tmp;
			}
						
			try 
			{
				Resources r = manager.getResourcesForApplication(packageName);
				if (r != null)
				{
					languageResources = new LanguageResources(defaultResources, r, packageName);
				}
				
			} 
			catch (PackageManager.NameNotFoundException e)
			{
				// A missing package clears resources, so callers fall back to the default texts.
				languageResources = null;
				Log.d("multi-language", "load language package failure: " + packageName + ", default language is English");
			}
		}
		
		return languageResources;
	}
	
	/**
	 * Returns whether language resources has taken effect, which means
	 * a language package is installed on device and applied appropriately at present.
	 * @return true: language resources has taken effect, false: otherwise.
	 */
	public boolean hasLanguagePackage()
	{
		return languageResources != null;
	}

	/**
	 * Returns language resources instance.
	 * @return resources
	 */
	public Resources getResources()
	{
		return languageResources;
	}
	
	private static final String PREFIX = "mobi.ralvoto.launcher.language.";
	
	/**
	 * State is static, so all activities and the application share one loaded package.
	 */
	private static Resources languageResources = null;
	private static String currentLocale = null;
	
	private static final Set supportedLocales = new HashSet(
			Arrays.asList("en_US", "zh_CN", "zh_TW", "de_DE", "fr_FR", "ko_KR", "ja_JP", "ru_RU", "it_IT"));
	private static LayoutInflater.Factory factory = new TextResourceViewFactory();
}
