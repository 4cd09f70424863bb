/*
 * Looks up launcher components by key in the defaultIconMap array from LauncherConfig, where each
 * flattened component name is followed by its key. A lazily created singleton keeps the context
 * returned by LauncherUtils.getAppContext. getComponents turns the matching strings from
 * getFlattenedComponents into ComponentName objects.
 */
package cn.belrotor.launcher2.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;

import cn.belrotor.launcher2.LauncherConfig;

public class ComponentLookup {
	private Context context;
	private static ComponentLookup instance;
	
	private ComponentLookup(Context context) {
		this.context = context;
	}
	
	public static final ComponentLookup getInstance(Context context) {
		if (instance == null){
			instance = new ComponentLookup(LauncherUtils.getAppContext(context));
		}
		
		return instance;
	}
	
	public ArrayList getFlattenedComponents(String key) {
		TypedArray apps = LauncherConfig.getInstance(context).defaultIconMap;
        ArrayList<String> packageNames = new ArrayList<String>();
        int N = apps.length();
        // entries are pairs: flattened component name, then its key
        for (int i = 0; i < N; i += 2) {
            String values = apps.getString(i + 1);
            // The match is exact and case-sensitive. Matches keep array order, and no match
            // returns an empty list.
            if (values.equals(key)) {
                packageNames.add(apps.getString(i));
            }
        }
        return packageNames;
	}

	public ArrayList getComponents(String key) {
		ArrayList<String> names = getFlattenedComponents(key);
		ArrayList<ComponentName> results = new ArrayList<ComponentName>();
		for(String name: names) {
			// unflattenFromString returns null for a string without a slash, and that null is
			// still added.
			ComponentName cn = ComponentName.unflattenFromString(name);
			results.add(cn);
		}
		return results;
	}
	
}
