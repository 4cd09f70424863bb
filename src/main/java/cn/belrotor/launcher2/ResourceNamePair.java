/*
 * Holds the icon and title resource names registered for a shortcut intent.
 */
package cn.belrotor.launcher2;

class ResourceNamePair
{
	String iconResName;
	String titleResName;

	public ResourceNamePair(String iconResName, String titleResName)
	{
		this.iconResName = iconResName;
		this.titleResName = titleResName;
	}

}
