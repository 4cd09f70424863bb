package cn.belrotor.ioslikeui.multilangsupport;

import android.content.res.Resources;
import android.os.Bundle;

import cn.belrotor.ioslikeui.NewStatusBarActivity;

/**
 * This {@link android.app.Activity} implementation supports apk language package.
 * An Activity must extend this class for multiple language support can work properly.
 */
public class MultiLanguageBaseActivity extends NewStatusBarActivity{
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final LanguageManager languageManager = LanguageManager.getInstance();
		// super.getResources() is used because this class's own getResources() would return the
		// merged language resources once loaded, and loading needs the default ones.
		final Resources defaultResources = super.getResources();
		Resources languageResources = languageManager.loadLanguage(defaultResources.getConfiguration().locale, 
				getPackageManager(), defaultResources);
		
		// The view factory is installed only when a language package is in effect; otherwise
		// inflation runs unchanged.
		if (languageResources != null)
		{
			getLayoutInflater().setFactory(languageManager.getFactory());
		}    	
	}
	
	/**
	 * Returns whether language resources has taken effect, which means
	 * a language package is installed on device and applied at present.
	 * @return true: language resources has taken effect, false: otherwise.
	 */
	public boolean hasLanguagePackage()
	{
		return LanguageManager.getInstance().hasLanguagePackage();
	}
	
	
	@Override
	public Resources getResources() 
	{
		final Resources resources = LanguageManager.getInstance().getResources();
		// Falls back to the default resources whenever no language package is loaded.
		return resources != null ? resources : super.getResources();
	}
}
