/*
 * Holds rendering inputs for icons in a lazily created single instance: item lists, a background
 * and a mask bitmap, reusable source and destination rectangles, a paint and a random generator.
 * The setters only store references, so the caller keeps ownership of the lists and bitmaps. The
 * shared static canvas is configured once at class load.
 */
package cn.belrotor.launcher2.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Random;

public class IconRenderer {
    private static IconRenderer instance;
    
    private static int iconPadding = 10;

    private static int textSize = 12;
    
    private static final Canvas drawCanvas = new Canvas();
    
    private ArrayList items;
    
    private ArrayList extraItems;
    
    private Bitmap background;
    
    private Bitmap mask;
    
    private Rect sourceRect = new Rect();
    
    private Rect destRect = new Rect();
    
    private final Paint paint = new Paint();
    
    private Random random = new Random();
    
    public static IconRenderer getInstance() {
        if (instance == null) {
            instance = new IconRenderer();
        }
        return instance;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setExtraItems(ArrayList extraItems) {
        this.extraItems = extraItems;
    }
    
    public void setBackground(Bitmap bmp) {
        this.background = bmp;
    }
    
    public void setMask(Bitmap bmp) {
        this.mask = bmp;
    }
    
    static {
        // The draw filter clears dithering and turns on bitmap filtering for everything drawn
        // through this canvas.
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(
                Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG ));
    }
}
