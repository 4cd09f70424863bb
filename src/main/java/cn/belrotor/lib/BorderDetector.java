/*
 * Classifies an icon bitmap by how evenly its translucent margin runs along each edge. Per side it
 * takes the shortest and longest of three scan counts. A spread at or above the threshold on any
 * side gives TYPE_RECT_ICON; otherwise the result is TYPE_SQUARE and an inset bleed rect is
 * reported.
 */
package cn.belrotor.lib;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BorderDetector {
	
	public static final int TYPE_SQUARE = 0;
	public static final int TYPE_RECT_ICON = 1;
	
	private static int alpha(int c) {
		int alpha = ((c >> 24) & 0xff);
		return alpha < 0 ? (alpha + 256) : alpha;
	}

	// counts translucent pixels inward from each edge along three scan lines per side
	public static int detectBorders(Rect outContentRect,Rect bleedRect,  Bitmap bitmap, int bleed) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int count[] = {0, 0, 0, 0,
				0, 0, 0, 0,
				0, 0, 0, 0};
		int scanFlags[] = {
				0, 0, 0, 0
		};
		int diffFlags[] = {
				0, 0, 0, 0
		};
		
		// Scan rows fall at h/4, 2*(h/4) and 3*(h/4), e.g. 25, 50 and 75 for h=100. Each scan
		// stops at the first pixel with alpha of at least 224, or after a quarter of the side.
		int y = h/4;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < w/4; j++) {
				if (alpha(bitmap.getPixel(j, y)) >= 224) break;
				count[i]++;
			}
			y+=h/4;
		}
		
		int x = w/4;
		for (int i = 3; i < 6; i++) {
			for (int j = 0; j < h/4; j++) {
				if (alpha(bitmap.getPixel(x, j)) >= 224) break;
				count[i]++;
			}
			x+=w/4;
		}
		
		y = h/4;
		for (int i = 6; i < 9; i++) {
			for (int j = w-1; j > w*3/4; j--) {
				if (alpha(bitmap.getPixel(j, y)) >= 224) break;
				count[i]++;
			}
			y+=h/4;
		}
		
		x = w/4;
		for (int i = 9; i < 12; i++) {
			for (int j = h-1; j > h*3/4; j--) {
				if (alpha(bitmap.getPixel(x, j)) >= 224) break;
				count[i]++;
			}
			x+=w/4;
		}
		
		for (int i = 0; i < 4; i++) {
			scanFlags[i] = Math.min(count[i*3], count[i*3 + 1]);
			scanFlags[i] = Math.min(scanFlags[i],count[i*3 + 2]);
			diffFlags[i] = Math.max(count[i*3], count[i*3 + 1]);
			diffFlags[i] = Math.max(diffFlags[i],count[i*3 + 2]);
		}
		int threshold = w < 200 ? 2 : 4;
		boolean square = false;
		for (int i = 0; i < 4; i++) {
			// Example with w=100, so the threshold is 2: left counts of 3, 3 and 6 give a spread
			// of 3, so the result is TYPE_RECT_ICON.
			if (diffFlags[i] - scanFlags[i] >= threshold) {
				square = true;
				break;
			}
		}
		
		
		int type = TYPE_RECT_ICON;
		if (square == false) {
			type = TYPE_SQUARE;
			// Counts of 5 on every side of a 100x100 bitmap give a bleed rect of (5, 5, 95, 95);
			// outContentRect is the full bitmap in both branches.
			int max = Math.max(Math.max(diffFlags[0], diffFlags[2]),Math.max(diffFlags[1], diffFlags[3]));
			if (bleedRect != null) {
				bleedRect.set(max, max, w - max, h - max);
			}
			if (outContentRect != null) {
				outContentRect.set(0, 0, w , h);
			}
		} else {
			if (outContentRect != null) {
				outContentRect.set(0, 0, w , h);
			}
			if (bleedRect != null) {
				bleedRect.set(0, 0, w,h);
			}
		}


		return type;
	}
}
