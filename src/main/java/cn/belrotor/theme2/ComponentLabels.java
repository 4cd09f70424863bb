/*
 * Keeps a shared map of labels waiting to be claimed by their component, and offers helpers that
 * look up string and string-array resources by name in a given package and that parse component
 * strings. Each pending label is handed out at most once, because takeLabel removes it while
 * holding the map's lock.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.content.res.Resources;

import java.util.HashMap;

public class ComponentLabels {
    public static HashMap pendingLabels = new HashMap();

    public static String takeLabel(ComponentName cn) {
        if (cn == null) return null;
        synchronized (pendingLabels) {
            return (String) pendingLabels.remove(cn);
        }
    }


    static String getStringResource(String label, String type, Resources labelRes) {
        // getIdentifier returns 0 for an unknown name, so only positive ids are read; unknown
        // names and failed reads both give null.
        int id = labelRes.getIdentifier(label, "string", type);
        if (id > 0) {
            try {
                return labelRes.getString(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    static String[] getStringArrayResource(String label, String type, Resources labelRes) {
        int id = labelRes.getIdentifier(label, "array", type);
        if (id > 0) {
            try {
                return labelRes.getStringArray(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    // Accepts "pkg/cls" as well as the "...{pkg/cls}" form.
    static ComponentName parseComponentName(String component) {
        // Example: "Intent{com.x/.Main}" ends with '}', so the package starts after '{' and the
        // '}' is cut from the class, giving "com.x" and ".Main", which becomes "com.x.Main". No
        // slash, a trailing slash, or a braced form with no '{' before the slash gives null.
        int len = component.length();
        int separator = component.indexOf('/');
        if (separator < 0 || (separator + 1) >= len) {
            return null;
        }

        int pkgStart = 0;
        if (component.charAt(len - 1) == '}') {
            pkgStart = component.indexOf('{') + 1;
            if (pkgStart < 1 || pkgStart >= separator)
                return null;
            len--;
        }

        String pkg = component.substring(pkgStart, separator);
        String cls = component.substring(separator + 1, len);

        if (cls.length() > 0 && cls.charAt(0) == '.') {
            cls = pkg + cls;
        }

        return new ComponentName(pkg, cls);
    }

}
