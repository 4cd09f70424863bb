/*
 * Mutable bean for one plugin entry in the plugin settings list; PluginStateUpdater and
 * PluginToggleListener read its status and package name to decide how a toggle change is handled.
 */
package cn.belrotor.launcher2.ui.ios;

import android.graphics.drawable.Drawable;

public class PluginInfo {

	private Drawable icon;
	private String label;
	private String packageName;
	/**
	 * This is a boxed Boolean with no default, so getEnabled returns null until a value is set.
	 */
	private Boolean enabled;
	private String className;
	private String summary;
	private String intentUri;
	/**
	 * Starts false and has only a setter here; PluginMessageHandler sets it from a plugin
	 * response.
	 */
	private Boolean checked = false;
	/**
	 * Defaults to "no". The listeners test only for the exact value "yes", so null or any other
	 * string takes the non-"yes" path.
	 */
	private String status = "no";
	
	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setIntentUri(String intentUri) {
		this.intentUri = intentUri;
	}

	public String getSummary() {
		return summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	} 

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
}
