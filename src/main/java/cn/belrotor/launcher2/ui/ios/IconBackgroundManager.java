/*
 * Resolves the resource names of the designer's background drawables once, in the constructor.
 * Those names are then used to load a background by name, draw an icon onto it, and write the
 * result as a PNG. design picks the source icon (a scheme path or the item's default) and hands it
 * to compose. save turns the written file into a scheme path of type 2, which is the type design
 * refuses to put on another background. The names array is the shared state: loadThumbnail decodes
 * only names found in it, and the background picker indexes it by grid position.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.StoragePaths;
import cn.belrotor.lib.BitmapUtils;
import mobi.ralvoto.launcher6i.R;

/**
 * The backgrounds that the icon designer offers, the drawables of R.array.designer_backgrounds
 * known by their resource names, and the icons designed with them: an icon drawn on a background
 * and saved as a picture in the icon config folder, whose sg:// path an item keeps as its icon.
 */
public class IconBackgroundManager {
    private final Context context;
    /**
     * Kept in array order, so index i matches entry i of R.array.designer_backgrounds.
     */
    final String[] names;

    public IconBackgroundManager(Context context) {
        this.context = context;
        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.designer_backgrounds);
        names = new String[backgrounds.length()];
        for (int i = 0; i < names.length; i++) {
            // Each entry must be a resource, because getResourceEntryName throws for id 0, which
            // getResourceId returns for a non-resource entry.
            names[i] = context.getResources().getResourceEntryName(backgrounds.getResourceId(i, 0));
        }
        // Recycled only after every id has been read, since the TypedArray cannot be used after
        // recycle.
        backgrounds.recycle();
    }

    public int backgroundCount() {
        return names.length;
    }

    /** The background's picture, null for a name that is none of the backgrounds. */
    public Bitmap loadThumbnail(String name) {
        // Linear search over names. It ensures getIdentifier is asked only for names that came
        // from the array.
        if (!Arrays.asList(names).contains(name)) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    /**
     * The item's icon from the scheme path, or its default icon, on the background when one is
     * given; a picture (which may be a designed icon) is not put on another background.
     */
    public Bitmap design(LauncherApplication app, AtomItemInfo item, String path, String background) {
        Bitmap icon = null;
        // A type 2 path, the kind save produces, is skipped when a background is given, so a
        // designed icon is not layered on a second background. With no background, any path is
        // loaded.
        if (path != null && (background == null || IconSchemeHelper.getSchemeType(path) != 2)) {
            icon = IconSchemeHelper.loadSchemeIconCached(app, path);
        }
        if (icon == null) {
            // Fallback when there is no path, the path was skipped, or loading it returned null.
            icon = IconCache.getInstance(app).getDefaultIcon(item);
        }
        return background != null ? compose(icon, background) : icon;
    }

    /** The icon at three quarters of its size on the background, which fills the icon's size. */
    public Bitmap compose(Bitmap icon, String name) {
        // The output keeps the icon's own size.
        int w = icon.getWidth();
        int h = icon.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap background = loadThumbnail(name);
        if (background != null) {
            // The background is stretched over the whole w by h area. An unknown name leaves that
            // area transparent.
            canvas.drawBitmap(background, null, new Rect(0, 0, w, h), paint);
        }
        // An inset of one eighth on every side leaves three quarters of the size. For a 96x96 icon
        // the rect runs from 12 to 84, giving 72x72.
        canvas.drawBitmap(icon, null, new Rect(w / 8, h / 8, w - w / 8, h - h / 8), paint);
        return result;
    }

    /** Saves the designed icon of the item with the given id; its sg:// path, null when it can't be written. */
    public String save(Bitmap icon, long id) {
        // There is one file per item id, so designing the same item again overwrites its file.
        File file = new File(StoragePaths.getInstance(context).getPathForType(4), "designed-" + id + ".png");
        if (!BitmapUtils.saveBitmap(icon, file.getPath())) {
            return null;
        }
        // The file URI is wrapped as scheme type 2, which design then treats as a designed icon.
        return IconSchemeHelper.toSchemeUri(Uri.fromFile(file).toString(), 2);
    }
}
