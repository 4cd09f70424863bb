/*
 * Resources wrapper that keeps the launcher's assets, metrics and configuration but looks up text,
 * string arrays and plurals in another package's resource table by entry name and type. When that
 * package lacks the entry, it falls back to its own table.
 */
package mobi.ralvoto.dialog.locale;

import android.content.res.Resources;

/**
 * This is a wrapping resources object, which allows us to override the strings.
 */
public class LocaleResources extends Resources {
    private final Resources target;
    private final String packageName;

    public LocaleResources(Resources original, Resources newStringSource, String packageName) {
        super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
        this.target = newStringSource;
        this.packageName = packageName;
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        int targetId = resolveId(id);
        return targetId != 0 ? target.getText(targetId, def) :
                super.getText(id, def);
    }

    @Override
    public CharSequence getText(int id) {
        int targetId = resolveId(id);
        return targetId != 0 ? target.getText(targetId) :
                super.getText(id);
    }

    @Override
    public String[] getStringArray(int id) {
        int targetId = resolveId(id);
        return targetId != 0 ? target.getStringArray(targetId) :
                super.getStringArray(id);
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) {
        int targetId = resolveId(id);
        return targetId != 0 ? target.getQuantityText(targetId, quantity) :
                super.getQuantityText(id, quantity);
    }

    /**
     * Find the id in the other resource table, if present.
     * This returns 0 if not present.
     */
    private int resolveId(int id) {
        // An ID of zero or below, or no target, means no override. Otherwise the name is mapped
        // across: a launcher ID for string/title becomes the ID of string/title in packageName, or
        // 0 if that package has no such entry.
        if (id <= 0 || target == null) {
            return 0;
        } else {
            return target.getIdentifier(getResourceEntryName(id), getResourceTypeName(id),
                    packageName);
        }
    }
}
