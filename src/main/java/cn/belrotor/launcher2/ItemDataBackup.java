/*
 * Saves the launcher's home-screen layout and desktop settings to an XML file in a storage
 * directory, and reads them back. Export walks every item in IconCache and the SharedPreferences
 * values, then writes one XML string. Import parses that XML and uses the version element to
 * choose how to rebuild each item's Intent. It creates or copies an ItemInfo through IconCache and
 * appends it to the static items list, then writes the recognised settings back to
 * SharedPreferences. The remaining helpers locate and copy backup files, move a legacy backup into
 * place, report a backup's file time, and mirror the thumbnail folder into a backup folder and
 * back.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import cn.belrotor.theme2.IconThemeManager;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.LauncherUtils;
import cn.belrotor.launcher2.util.Logger;
import cn.belrotor.launcher2.util.StoragePaths;

public class ItemDataBackup {

    private final static String TAG = "ItemDataBackup";
    /** The items the last import read, handed to the model, which writes them in place of the rows. */
    static ArrayList items = new ArrayList();

    /**
     * export global data to file
     */
    public static boolean exportBackup(Context context, String fileName) {
        boolean ok = false;
        final String state = Environment.getExternalStorageState();
        try {
            if (state != null) {
                String path = LauncherApplication.getInstance().getStorageDir(1);
                // The whole XML string is built in memory before clearCategory(1) runs or the file
                // is opened. If buildBackupXml fails, its RuntimeException is not caught here, so
                // it escapes this method and nothing on disk is touched.
                String xml = buildBackupXml(context, "dataBackup", "item");

                StoragePaths.getInstance(context).clearCategory(1);

                File backupFile = new File(path + "/" + fileName);
                // An existing file is reused rather than deleted. FileOutputStream truncates it on
                // open, so the new XML replaces the old contents instead of being appended.
                if (backupFile.exists() || backupFile.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(backupFile);
                    OutputStreamWriter out = new OutputStreamWriter(fos);
                    out.write(xml);
                    out.close();
                    fos.close();
                    // ok becomes true only after both streams close without an IOException. A
                    // failure to open or write the file leaves ok false.
                    ok = true;
                }
            }
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        return ok;
    }

    /**
     * Serialises the cache items and settings into one XML string. Any serializer exception is
     * rethrown as RuntimeException, so callers never receive a partial document; in practice the
     * result is never null.
     */
    private static String buildBackupXml(Context context, String rootTag, String itemTag) {
        String result = null;
        IconCache ic = IconCache.getInstance(null);
        ArrayList items = ic.getAllItems();
        int versionCode = PackageUtils.getAppVersionCode(context);
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            try {
                // Indentation is optional. If the serializer rejects the feature, the stack trace
                // is printed and the document is still written, only unindented.
                xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            } catch (IllegalArgumentException e) {
                // feature not supported
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // The layout is a root element, then one theme element, one version element, one
            // itemTag element per cached item, and one desktop element per setting. Import finds
            // each group by tag name.
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", rootTag);
            // DATE holds the literal "reserve", not a timestamp. getBackupDate reads the file's
            // modification time instead.
            xmlSerializer.attribute("", "DATE", "reserve");

            String theme = IconThemeManager.getInstance(context).getThemePackage();
            xmlSerializer.startTag("", "theme");
            xmlSerializer.attribute("", "CurrentTheme", theme);
            xmlSerializer.endTag("", "theme");

            xmlSerializer.startTag("", "version");
            xmlSerializer.attribute("", "SettingItem", "version_value");
            // The app's version code is stored here. importBackup compares it against 95, 98 and
            // 100 to decide how to rebuild intents and whether to rewrite screens.
            xmlSerializer.attribute("", "Version", String.valueOf(versionCode));
            xmlSerializer.endTag("", "version");

            Iterator<ItemInfo> i = items.iterator();
            while (i.hasNext()) {
                ItemInfo info = i.next();
                xmlSerializer.startTag("", itemTag);
                xmlSerializer.attribute("", "Title", info.getTitle());
                // The flags value 0 matches Intent.parseUri(value, 0) on import, so the same URI
                // form is written and read.
                xmlSerializer.attribute("", "Intent", info.getIntent().toUri(0));
                xmlSerializer.attribute("", "Container", String.valueOf(info.getContainer()));
                xmlSerializer.attribute("", "Screen", String.valueOf(info.getScreen()));
                xmlSerializer.attribute("", "CellX", String.valueOf(info.getCellX()));
                xmlSerializer.attribute("", "CellY", String.valueOf(info.getCellY()));
                xmlSerializer.attribute("", "InstallTime", String.valueOf(info.getInstallTime()));

                if (info instanceof AtomItemInfo) {
                    AtomItemInfo atomInfo = (AtomItemInfo)info;
                    xmlSerializer.attribute("", "customTitle", atomInfo.getCustomTitle());
                    String iconPath = atomInfo.getCustomIconPath();
                    // The attribute is written only for a non-empty path. Import also ignores an
                    // empty value, so both sides agree that there is no custom icon.
                    if(iconPath != null && iconPath.length() > 0) {
                        xmlSerializer.attribute("", "CustomIconPath", String.valueOf(iconPath));
                    }

                    xmlSerializer.attribute("", "LockState", String.valueOf(info.getLockState()));
                    if (info instanceof ShortcutInfo) {
                        ShortcutInfo shortcutInfo = (ShortcutInfo)info;
                        Intent.ShortcutIconResource sr = shortcutInfo.getIconResource();
                        if (sr != null) {
                            // ClassName carries the resource name, not a class. Both attributes
                            // are written only when an icon resource exists, and import applies
                            // them only when both are non-empty.
                            xmlSerializer.attribute("", "PackageName", String.valueOf(sr.packageName));
                            xmlSerializer.attribute("", "ClassName", String.valueOf(sr.resourceName));
                        }
                        Bitmap iconBmp = shortcutInfo.getOverlayIcon();
                        if (iconBmp != null) {
                            byte[] iconBytes = ItemInfo.bitmapToBytes(iconBmp);
                            StringBuilder iconArray = new StringBuilder();
                            // The bitmap's bytes are written as signed decimals, each followed by
                            // a comma. For example, the bytes {12, -3} become "12,-3,", and import
                            // splits and casts them back to bytes.
                            for (int j = 0; j < iconBytes.length; j++) {
                                iconArray.append(iconBytes[j]);
                                iconArray.append(",");
                            }
                            xmlSerializer.attribute("", "Icon", String.valueOf(iconArray));
                        }
                    }
                }
                xmlSerializer.endTag("", itemTag);
            }

            // The default given to each call is the value written when the preference has never
            // been set. For example, an unset garden_switch is written as desktop
            // SettingItem="garden_switch" GardenSwitch="false".
            SharedPreferences prefs = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
            writeBooleanSetting(xmlSerializer, "effect_priority", "Effect", true, prefs);
            writeBooleanSetting(xmlSerializer, "applock_switch", "LockSwitch", true, prefs);
            writeBooleanSetting(xmlSerializer, "garden_switch", "GardenSwitch", false, prefs);
            writeBooleanSetting(xmlSerializer, "effects_toolbar_shadow_switch", "ShadowSwitch", true, prefs);
            writeBooleanSetting(xmlSerializer, "effects_trans_shadow_switch", "FullEffectsSwitch", true, prefs);
            writeBooleanSetting(xmlSerializer, "effects_ani_switch", "AntiEffectsSwitch", true, prefs);
            writeBooleanSetting(xmlSerializer, "statusbar_switch", "Spring", false, prefs);
            writeBooleanSetting(xmlSerializer, "searching_page_enable", "Spring", true, prefs);
            writeBooleanSetting(xmlSerializer, "effects_hot_word_switch", "HotWord", true, prefs);
            writeSetting(xmlSerializer, "icon_sort", "IconSort", prefs.getString("icon_sort", "0"));
            writeBooleanSetting(xmlSerializer, "statusbar_24h_switch", "status_bar24h", false, prefs);
            writeSetting(xmlSerializer, "widget_layer_mode", "WidgetModeValue", String.valueOf(prefs.getInt("widget_layer_mode",1)));
            // Row and column counts live in their own preference files, with DeviceMetrics
            // defaults. Import writes them back to those same files and keys.
            writeSetting(xmlSerializer, "iconrows", "Icon_Row",
                    String.valueOf(context.getSharedPreferences("iconrows", Context.MODE_PRIVATE)
                            .getInt("iconrowsvalues", DeviceMetrics.defaultIconRows)));
            writeSetting(xmlSerializer, "iconcolumn", "Icon_Column",
                    String.valueOf(context.getSharedPreferences("iconcolumn", Context.MODE_PRIVATE)
                            .getInt("iconcolumnvalues", DeviceMetrics.defaultIconColumns)));

            xmlSerializer.endTag("", rootTag);
            xmlSerializer.endDocument();
            result = writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }


    /**
     * Writes one self-closing desktop element that pairs the preference name with a single value
     * attribute. For example, ("icon_sort", "IconSort", "0") gives desktop SettingItem="icon_sort"
     * IconSort="0".
     */
    private static void writeSetting(XmlSerializer xmlSerializer, String setting, String key, String value) throws IOException {
        xmlSerializer.startTag("", "desktop");
        xmlSerializer.attribute("", "SettingItem", setting);
        xmlSerializer.attribute("", key, value);
        xmlSerializer.endTag("", "desktop");
    }

    private static void writeBooleanSetting(XmlSerializer xmlSerializer, String setting, String key, boolean defaultValue, SharedPreferences prefs) throws IOException {
        // String.valueOf yields "true" or "false", which import turns back into a boolean with
        // equals("true").
        writeSetting(xmlSerializer, setting, key, String.valueOf(prefs.getBoolean(setting, defaultValue)));
    }

    /**
     * Check backup file is exist or not.
     */
    public static boolean backupExists(String fileName) {
        // The result is true only if the file exists in storage directory 1. Any exception while
        // resolving the path is logged and reported as false.
        boolean res = false;
        if (Environment.getExternalStorageState() != null) {
            File f;
            try {
                String path = LauncherApplication.getInstance().getStorageDir(1);
                f = new File(path + "/" + fileName);
                if (f.exists()) {
                    res = true;
                }
            } catch (Exception e) {
                Logger.debug(TAG, "================checkBackupFileExist=====" + e);
            }
        }
        return res;
    }

    /**
     * Returns false if the source cannot be opened. Otherwise it returns copyStream's result, and
     * the input is closed even when the copy throws.
     */
    private static boolean copyFile(File from, File to) {
        boolean ok = false;
        try {
            InputStream in = new FileInputStream(from);
            try {
                ok = copyStream(in, to);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Couldn't open from file
        }
        return ok;
    }

    private static boolean copyStream(InputStream in, File to) {
        boolean ok = false;
        try {
            // The target is deleted first, so the copy always starts from an empty file.
            if (to.exists()) {
                to.delete();
            }
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[4096];
                int len;
                // read returns -1 at end of stream. Each chunk of up to 4096 bytes is written with
                // its actual length, so the last short chunk is not padded.
                while ((len = in.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
            // true is set only after the output closes, so a write or close failure returns false.
            ok = true;
        } catch (IOException e) {
            // Couldn't open to file
        }
        return ok;
    }

    /**
     * Copies a backup from a fixed legacy path under external storage into storage directory 1. It
     * returns true only when that copy succeeds.
     */
    public static boolean copyLegacyBackup() {
        boolean ok = false;
        if (Environment.getExternalStorageState() != null) {
            // A backup already present in the current directory wins. No copy happens, and the
            // method reports false.
            if (backupExists("ralvoto_launcher_backup")) {
                return false;
            }
            String oldPath = Environment.getExternalStorageDirectory().toString() +
                    "/.espierlauncher/backups/ralvoto_launcher_backup";
            File oldBackup = new File(oldPath);
            if (oldBackup.exists()) {
                String backupPath = LauncherApplication.getInstance().getStorageDir(1);
                File path = new File(backupPath);
                // The directory is created first, because FileOutputStream cannot create missing
                // parent folders.
                if (!path.exists()) {
                    path.mkdirs();
                }
                String destPath = backupPath + "/ralvoto_launcher_backup";
                ok = copyFile(oldBackup, new File(destPath));
            }
        }
        return ok;
    }

    /**
     * import global data from file
     */
    public static boolean importBackup(Context context, String fileName) {
        // Returns false if the cache is missing, storage state is null, or any exception occurs.
        // Missing required attributes such as Container, Screen, CellX, CellY or SettingItem
        // throw, so the import fails. Items appended to the static list before the failure stay
        // there.
        final IconCache iconCache = IconCache.getInstance(null);
        if (iconCache == null) {
            return false;
        }
        try {
            if (Environment.getExternalStorageState() == null) {
                return false;
            }
            String path = LauncherApplication.getInstance().getStorageDir(1);
            File items = new File(path + "/" + fileName);
            FileInputStream fis = new FileInputStream(items);
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            try {
                // refuse DOCTYPE declarations where the parser supports it
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(fis);
            Element elem = doc.getDocumentElement();

            int backupVersion = 0;
            // Only the first version element whose SettingItem is "version_value" counts. An empty
            // Version stops the search with backupVersion still 0, which selects the legacy path
            // below.
            NodeList versionNodeList = elem.getElementsByTagName("version");
            boolean isN = false;
            boolean isO = false;
            if (versionNodeList.getLength() > 0) {
                for (int i = 0; i < versionNodeList.getLength(); i++) {
                    Node versionNode = versionNodeList.item(i);
                    String settingItem = versionNode.getAttributes().getNamedItem("SettingItem").getNodeValue();
                    if (settingItem.equals("version_value")) {
                        String version = versionNode.getAttributes().getNamedItem("Version").getNodeValue();
                        if (version == null || version.equals("")) {
                            break;
                        }
                        backupVersion = Integer.parseInt(version);
                        // For example, version 97 sets isN only, version 99 sets both isN and isO,
                        // and version 90 sets neither.
                        if (backupVersion >= 95) {
                            isN = true;
                            if (backupVersion >= 98) {
                                isO = true;
                            }
                        }
                        break;
                    }
                }
            }

            NodeList itemNodes = elem.getElementsByTagName("item");

            for (int i = 0; i < itemNodes.getLength(); i++) {
                Node node = itemNodes.item(i);
                int iconType;
                Intent intent;

                NamedNodeMap attrs = node.getAttributes();
                Node sintent = attrs.getNamedItem("Intent");
                // Container is parsed for every item before anything else. It also drives the
                // default-intent choice and the screen rewrite further down.
                long container = Long.parseLong(attrs.getNamedItem("Container").getNodeValue());
                // When isN is set, an item with a parseable Intent keeps it. An item without one
                // gets a default intent only when isO is false and the container is non-negative;
                // otherwise it is skipped.
                if (isN) {
                    if (sintent != null) {
                        try {
                            intent = Intent.parseUri(sintent.getNodeValue(), 0);
                        } catch (URISyntaxException e) {
                            continue;
                        }
                    } else if (!isO && container >= 0) {
                        intent = iconCache.createDefaultIntent(false);
                    } else {
                        continue;
                    }
                } else {
                    // Older backups must carry ItemType. Only type 2 may lack an Intent, and every
                    // intent then passes through IconCache.resolveLegacyIntent. A null result from
                    // it skips the item at the check below.
                    iconType = Integer.parseInt(attrs.getNamedItem("ItemType").getNodeValue());

                    if (sintent != null) {
                        try {
                            intent = Intent.parseUri(sintent.getNodeValue(), 0);
                        } catch (URISyntaxException e) {
                            continue;
                        }
                    } else if (iconType != 2) {
                        continue;
                    } else {
                        intent = null;
                    }
                    intent = IconCache.resolveLegacyIntent(context, intent, iconType, 17);
                }

                if (intent == null) {
                    continue;
                }

                Node stitle = attrs.getNamedItem("Title");
                String title = (stitle != null) ? stitle.getNodeValue() : null;
                // Items without a non-empty Title are dropped, even when their intent is valid.
                if (title == null || title.equals("")) {
                    continue;
                }

                String oldPrefix = "hub";
                String action = intent.getAction();
                // The action and the prefix "hub" are passed to
                // LauncherUtils.replacePackagePrefix. The action is replaced only when that call
                // returns a non-null string.
                String newPrefix = LauncherUtils.replacePackagePrefix(context, action, oldPrefix);
                if (newPrefix != null) {
                    intent.setAction(newPrefix);
                }
                // If the cache already holds an item for this intent, a copy is taken and given
                // the backup's intent. Otherwise a new item is built from the intent, and a null
                // result skips the item.
                ItemInfo item = iconCache.findItem(intent);
                if (item != null) {
                    item = iconCache.copyItem(item);
                    if (item != null) {
                        item.setIntent(intent);
                    }
                } else {
                    item = iconCache.createItem(intent);
                }

                if (item != null) {
                    item.setTitle(title);
                    int lockState = 0;
                    // lockState stays 0 for items that are not AtomItemInfo, and for those without
                    // a LockState attribute.
                    if (item instanceof AtomItemInfo) {
                        Node scustomTitle = attrs.getNamedItem("customTitle");
                        if (scustomTitle != null) {
                            String val = scustomTitle.getNodeValue();
                            if (val != null && !val.equals("")) {
                                ((AtomItemInfo)item).setCustomTitle(val, false);
                            }
                        }

                        Node sstate = attrs.getNamedItem("LockState");
                        lockState = (sstate != null) ?
                                Integer.parseInt(sstate.getNodeValue()) : 0;

                        Node scustomIconPath = attrs.getNamedItem("CustomIconPath");
                        if (scustomIconPath != null) {
                            String val = scustomIconPath.getNodeValue();
                            if (val != null && !val.equals("")) {
                                ((AtomItemInfo)item).setCustomIconPath(val);
                            }
                        }

                        if (item instanceof ShortcutInfo) {
                            String iconPackage = null;
                            String iconClassName = null;
                            Node sIcon = attrs.getNamedItem("Icon");
                            Bitmap iconBmp = null;
                            if (sIcon != null && sIcon.getNodeValue() != null) {
                                // split drops the trailing empty field. For example, "12,-3,"
                                // gives ["12","-3"], which is parsed and cast to the bytes 12 and
                                // -3.
                                String[] iconArray = sIcon.getNodeValue().split(",");
                                byte[] iconBytes = new byte[iconArray.length];
                                for (int j = 0; j < iconArray.length; j++) {
                                    iconBytes[j] = (byte) Integer.parseInt(iconArray[j]);
                                }
                                // decodeByteArray returns null for bytes it cannot decode, and in
                                // that case no custom icon is set.
                                iconBmp = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                            }

                            if (iconBmp != null) {
                                ((ShortcutInfo)item).setCustomIcon(iconBmp);
                            }

                            if (attrs.getNamedItem("ClassName") != null) {
                                iconClassName = attrs.getNamedItem("ClassName").getNodeValue();
                            } else {
                                iconClassName = "";
                            }
                            if (attrs.getNamedItem("PackageName") != null) {
                                iconPackage = attrs.getNamedItem("PackageName").getNodeValue();
                            } else {
                                iconPackage = "";
                            }

                            // Missing attributes were turned into empty strings above. The icon
                            // resource is set only when both the package and the name are
                            // non-empty.
                            if (iconPackage != null && iconPackage.length() > 0
                                    && iconClassName != null && iconClassName.length() > 0) {
                                ((ShortcutInfo)item).setIconResourceFrom(iconPackage, iconClassName);
                            }
                        }
                    }

                    int screen = Integer.parseInt(attrs.getNamedItem("Screen").getNodeValue());
                    int cellX = Integer.parseInt(attrs.getNamedItem("CellX").getNodeValue());
                    int cellY = Integer.parseInt(attrs.getNamedItem("CellY").getNodeValue());
                    long installTime = 0L;
                    Node insatllTimeNode = attrs.getNamedItem("InstallTime");
                    if (insatllTimeNode != null) {
                        // Backups without InstallTime restore with an install time of 0.
                        installTime = Long.parseLong(insatllTimeNode.getNodeValue());
                    }
                    // For example, an item with container -200 and screen 3 from a version 99
                    // backup gets screen -10. The same item from a version 100 or later backup
                    // keeps screen 3. Negative screens are never changed.
                    if ((container == -200L) && (screen >= 0)) {
                        if (backupVersion < 100) {
                            screen = -10;
                        }
                    }
                    item.setPosition(container, screen, cellX, cellY, lockState, installTime);
                    // Items are only collected here. This method writes nothing to the model
                    // itself.
                    ItemDataBackup.items.add(item);
                }
            }

            // Restore desktop settings
            NodeList settings = elem.getElementsByTagName("desktop");
            // Settings in home_settings are batched in this editor. Unknown SettingItem values,
            // including any not matched below, are skipped.
            SharedPreferences.Editor editor = context.getSharedPreferences("home_settings",
                    Context.MODE_PRIVATE).edit();

            for (int i = 0; i < settings.getLength(); i++) {
                final Node node = settings.item(i);
                NamedNodeMap attrs = node.getAttributes();
                String setting = attrs.getNamedItem("SettingItem").getNodeValue();
                boolean value;
                if (setting.equals("applock_switch")) {
                    value = attrs.getNamedItem("LockSwitch").getNodeValue().equals("true");
                    editor.putBoolean("applock_switch", value);
                } else if (setting.equals("garden_switch")) {
                    value = attrs.getNamedItem("GardenSwitch").getNodeValue().equals("true");
                    editor.putBoolean("garden_switch", value);
                } else if (setting.equals("effects_hot_word_switch")) {
                    value = attrs.getNamedItem("HotWord").getNodeValue().equals("true");
                    editor.putBoolean("effects_hot_word_switch", value);
                } else if (setting.equals("effects_toolbar_shadow_switch")) {
                    value = attrs.getNamedItem("ShadowSwitch").getNodeValue().equals("true");
                    editor.putBoolean("effects_toolbar_shadow_switch", value);
                } else if (setting.equals("effect_priority")) {
                    value = attrs.getNamedItem("Effect").getNodeValue().equals("true");
                    editor.putBoolean("effect_priority", value);
                } else if (setting.equals("statusbar_switch")) {
                    value = attrs.getNamedItem("Spring").getNodeValue().equals("true");
                    editor.putBoolean("statusbar_switch", value);
                } else if(setting.equals("searching_page_enable")) {
                    value = attrs.getNamedItem("Spring").getNodeValue().equals("true");
                    editor.putBoolean("searching_page_enable", value);
                } else if (setting.equals("widget_page_enable")) { // legacy key, mapped to a widget layer mode
                    value = attrs.getNamedItem("Spring").getNodeValue().equals("true");
                    editor.putInt("widget_layer_mode", value ? 1 : 3);
                } else if(setting.equals("statusbar_24h_switch")) {
                    value = attrs.getNamedItem("status_bar24h").getNodeValue().equals("true");
                    editor.putBoolean("statusbar_24h_switch", value);
                } else if (setting.equals("widget_layer_mode")) {
                    try {
                        // A non-numeric value is ignored and that setting is left unchanged, but a
                        // missing WidgetModeValue attribute still throws.
                        int mode = Integer.parseInt(attrs.getNamedItem("WidgetModeValue").getNodeValue());
                        editor.putInt("widget_layer_mode", mode);
                    } catch (NumberFormatException e) {
                    }
                } else if (setting.equals("iconrows")) {
                    try {
                        int num = Integer.parseInt(attrs.getNamedItem("Icon_Row").getNodeValue());
                        // Row and column counts commit at once to their own files. If a later
                        // exception aborts the import, they stay saved while the batched
                        // home_settings edits are dropped.
                        context.getSharedPreferences("iconrows", Context.MODE_PRIVATE).edit()
                                .putInt("iconrowsvalues", num).commit();
                    } catch (NumberFormatException e) {
                    }
                } else if (setting.equals("iconcolumn")) {
                    try {
                        int num = Integer.parseInt(attrs.getNamedItem("Icon_Column").getNodeValue());
                        context.getSharedPreferences("iconcolumn", Context.MODE_PRIVATE).edit()
                                .putInt("iconcolumnvalues", num).commit();
                    } catch (NumberFormatException e) {
                    }
                } else if (setting.equals("effects_trans_shadow_switch")) {
                    value = attrs.getNamedItem("FullEffectsSwitch").getNodeValue().equals("true");
                    editor.putBoolean("effects_trans_shadow_switch", value);
                } else if (setting.equals("effects_ani_switch")) {
                    value = attrs.getNamedItem("AntiEffectsSwitch").getNodeValue().equals("true");
                    editor.putBoolean("effects_ani_switch", value);
                } else if (setting.equals("sensor_switch")) {
                    value = attrs.getNamedItem("Sensor").getNodeValue().equals("true");
                    editor.putBoolean("sensor_switch", value);
                }
            }
            // The batched home_settings edits are committed here, only after every desktop element
            // has been read.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the file's last-modified time formatted as "yyyy-MM-dd HH:mm:ss" in the default time
     * zone. It returns null when the file or storage state is missing.
     */
    public static String getBackupDate(String fileName) {
        String dateStr = null;
        if (Environment.getExternalStorageState() != null) {
            String path = LauncherApplication.getInstance().getStorageDir(1);
            File f = new File(path + "/" + fileName);
            if (f.exists()) {
                // java.sql.Date extends java.util.Date and keeps the full milliseconds, so
                // SimpleDateFormat still prints the hours, minutes and seconds.
                Date d = new java.sql.Date(f.lastModified());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.US);
                dateStr = sdf.format(d);
            }
        }
        return dateStr;
    }

    /**
     * backup thumbnail folder
     */
    public static boolean backupFiles(Context context) {
        // Copies every file from the thumbnail folder into the type-6 backup folder, after
        // clearing that folder. It returns false only if clearing fails or either folder is
        // missing afterwards.
        boolean result = false;
        if (Environment.getExternalStorageState() != null) {
            String srcPath = StoragePaths.getInstance(context).getThumbnailDir();
            String dstPath = StoragePaths.getInstance(context).getPathForType(6);
            File backupPath = new File(dstPath);
            File thumbnailPath = new File(srcPath);
            if (backupPath.exists()) {
                // The old backup folder is removed before clearCategory(6), so no stale thumbnails
                // survive.
                LauncherUtils.deleteRecursively(backupPath);
            }

            if (!StoragePaths.getInstance(context).clearCategory(6)) {
                return false;
            }
            // The destination must exist once clearCategory has run, and the source thumbnail
            // folder must exist too. Otherwise nothing is copied.
            if (!new File(dstPath).exists() || !thumbnailPath.exists()) {
                return false;
            }
            File[] files = thumbnailPath.listFiles();
            // A source folder that cannot be listed is treated as a successful, empty backup.
            if (files == null) return true;
            for (File file : files
            ) {
                File dst = new File(dstPath + "/" + file.getName());
                try {
                    // A file is copied only when createNewFile actually creates the destination.
                    if (dst.createNewFile()) {
                        LauncherUtils.copyFile(file, dst);
                    }
                } catch (IOException e) {
                    // A failure on one file is printed and the loop goes on. The method still
                    // returns true.
                    e.printStackTrace();
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * restore thumbnail folder
     */
    public static boolean restoreFiles(Context context) {
        // Copies backed-up thumbnails into the thumbnail folder, creating that folder if needed.
        // It returns false when the folder cannot be ensured or either folder is missing.
        boolean result = false;
        if (Environment.getExternalStorageState() != null) {
            String dstPath = StoragePaths.getInstance(context).getThumbnailDir();
            String srcPath = StoragePaths.getInstance(context).getPathForType(6);
            if (!LauncherUtils.ensureDirectory(dstPath)) return false;
            File backupPath = new File(srcPath);
            File thumbnailPath = new File(dstPath);
            if (backupPath.exists() && thumbnailPath.exists()) {
                File[] files = backupPath.listFiles();
                // A folder that cannot be listed counts as a successful, empty restore.
                if (files == null) return true;
                for (File file : files
                ) {
                    File dst = new File(dstPath + "/" + file.getName());
                    try {
                        // Thumbnails already in the destination are kept, not overwritten. Only
                        // names missing there are copied.
                        if (!dst.exists() && dst.createNewFile()) {
                            LauncherUtils.copyFile(file, dst);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                result = true;
            }
        }
        return result;
    }

}
