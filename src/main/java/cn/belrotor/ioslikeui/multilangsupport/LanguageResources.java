package cn.belrotor.ioslikeui.multilangsupport;

import android.content.res.Resources;

/**
 * This class is a merged class of default language resources of the application 
 * and resources of a language package apk, which reads text resources from language package 
 * apk with a priority.
 */
public class LanguageResources extends Resources
{
	/**
	 * Creates a <code>LanguageResources</code> instance.
	 * @param defResources default language resources of a {@link android.app.Activity}.
	 * @param langResources resources of a language package apk
	 * @param pkgName package name of the language package apk
	 */
	public LanguageResources(Resources defResources, Resources langResources, String pkgName) 
	{
		// Shares the default assets, metrics and configuration, so ids not found in the package
		// resolve as usual.
		super(defResources.getAssets(), defResources.getDisplayMetrics(), defResources.getConfiguration());
		languageResources = langResources;
		packageName = pkgName;
	}

	@Override
	public CharSequence getText(int id, CharSequence def) 
	{
		int redirectedId = resolveId(id);
		// A non-zero redirected id means the package has an entry with the same type and name,
		// which wins over the default.
		return redirectedId != 0 ? languageResources.getText(redirectedId, def) : super.getText(id, def);
	}


	@Override
	public CharSequence getText(int id) throws NotFoundException 
	{
		int redirectedId = resolveId(id);
		return redirectedId != 0 ? languageResources.getText(redirectedId) : super.getText(id);
	}

	@Override
	public String[] getStringArray(int id) throws NotFoundException 
	{
		int redirectedId = resolveId(id);
		return redirectedId != 0 ? languageResources.getStringArray(redirectedId) : super.getStringArray(id);
	}

	@Override
	public CharSequence getQuantityText(int id, int quantity)
			throws NotFoundException 
	{
		int redirectedId = resolveId(id);
		return redirectedId != 0 ? languageResources.getQuantityText(redirectedId, quantity) : super.getQuantityText(id, quantity);
	}

	/**
	 * Resolves the language resource id from a default id.
	 * @param id the default id
	 * @return language resource id
	 */
	private int resolveId(int id)
	{
		int redirectedId = 0;
		// Ids of 0 or below are never redirected.
		if (id > 0 && languageResources != null)
		{
			// 先得到资源名称，以及资源类型的名称
            String entryName = getResourceEntryName(id);
            String typeName = getResourceTypeName(id);
            
            // Matching is by type and entry name because ids differ between the two apks;
            // getIdentifier returns 0 when the package lacks the entry.
            redirectedId = languageResources.getIdentifier(
            		entryName, typeName, packageName);
        } 

		return redirectedId;
	}
	/**
	 * Language resources
	 */
	private final Resources languageResources;
	/**
	 * Language resource apk's package name
	 */
	private final String packageName;
}
