/*
 * Saves the chosen picture into a private file named picName instead of setting the system
 * wallpaper, configured through intent extras. startCrop either writes a centre-cropped,
 * screen-sized copy through saveWallpaperBitmap, copies the source file unchanged when
 * do_not_cut_pic is set, or hands the source to an external crop activity that writes into
 * tempPicName. onActivityResult then copies that crop result into picName. Every successful save
 * broadcasts refresh_action when one was supplied.
 */
package mobi.ralvoto.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import mobi.ralvoto.wallpaper.loader.DiskCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class OnlineGalleryActivity extends WallpaperOnlineActivity {
	private String picName = "custom_pic_name";
	private String tempPicName = "custom_pic_temp_name";
	private int successResId = R.string.wallpaper_set_success;
	private int failureResId = R.string.wallpaper_set_failure;
	private String refreshAction = null;
	/**
	 * Remembered so that onActivityResult can still find the crop output when the result carries
	 * neither a file action nor EXTRA_OUTPUT.
	 */
	private Uri cropOutputUri;
	private boolean doNotCutPic = false;
	private boolean cutPicByCustom = false;
	/**
	 * A custom size of 0 keeps the size passed to startCrop.
	 */
	private int customCutWidth;	
	private int customCutHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		if (intent.getStringExtra("custom_pic_name") != null) picName = intent.getStringExtra("custom_pic_name");
		if (intent.getStringExtra("custom_pic_temp_name") != null) tempPicName = intent.getStringExtra("custom_pic_temp_name");
		refreshAction = intent.getStringExtra("refresh_action");
		successResId = intent.getIntExtra("set_success_resid", R.string.wallpaper_set_success);
		failureResId = intent.getIntExtra("set_failure_resid", R.string.wallpaper_set_failure);
		doNotCutPic = intent.getBooleanExtra("do_not_cut_pic",false);
		cutPicByCustom = intent.getBooleanExtra("cut_pic_by_custom", false);
		
		customCutWidth = intent.getIntExtra("custom_cut_pic_width", 0);
		customCutHeight = intent.getIntExtra("custom_cut_pic_height", 0);
		
		// With do_not_cut_pic set, the loader's current page is set to 1.
		if(doNotCutPic){
			loader.setCurrentPage(1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {
			int resId = failureResId;
			if (resultCode == RESULT_OK) {

				WallpaperManager wm = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);

				if (data != null
						&& ((data.getAction() != null && data.getAction().startsWith("file://")) || data
								.getExtras() != null)) {

					try {
						String uri = null;
						if (data.getAction() != null) {
							uri = data.getAction();
						} else if (data.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT) != null) {
							uri = data.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT)
									.toString();
						}else{
							uri = this.cropOutputUri.toString();
						}

						final String path = uri.substring("file://".length(), uri.length());
						if (isAcceptedResultPath(path)) {
							final FileInputStream fis = new FileInputStream(path);
							copyStreamToFile(fis, picName);

							Log.i("NotifiPageBgOnlineActivity", "-----------paper path=" + path);
							resId = successResId;
							refreshGrids();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// An OK result with no usable data still counts as success; only a cancel
					// shows no toast.
					resId = successResId;
				}

			}
			if (resultCode != RESULT_CANCELED)
				Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Paths are canonicalised so ".." or links cannot change which directory they fall in.
	 * Anything outside the app's data directory is accepted; inside it, only the tempPicName file
	 * is. The trailing separator stops a sibling directory whose name merely starts with the data
	 * directory's name from matching.
	 */
	private boolean isAcceptedResultPath(String path) throws IOException {
		final File file = new File(path).getCanonicalFile();
		final String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
		if (!file.getPath().startsWith(dataDir)) {
			return true;
		}
		return tempPicName != null && file.equals(getFileStreamPath(tempPicName).getCanonicalFile());
	}

	private void refreshGrids() {
		if (refreshAction != null && !"".equals(refreshAction)) {
			Intent i = new Intent(refreshAction);
			sendBroadcast(i);
		}
	}

	@Override
	protected boolean startCrop(String url, Bitmap bitmap, int width, int height) {
		boolean success = false;
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
		
		final String channel = getChannel(this);
		if(channel.contains("samsung")){
			return saveWallpaperBitmap(bitmap);
		}
		if(resolveInfos==null || resolveInfos.size()==0){
			return saveWallpaperBitmap(bitmap);
		}else if(resolveInfos.size()==1){
			ResolveInfo info = resolveInfos.get(0);
			if("com.sonyericsson.photoeditor".equals(info.activityInfo.applicationInfo.packageName)){
				return saveWallpaperBitmap(bitmap);
			}else if("com.alensw.PicFolder".equals(info.activityInfo.applicationInfo.packageName)){
				return saveWallpaperBitmap(bitmap);
			}
		}else if(resolveInfos.size()==2){
			int count=0;
			for (ResolveInfo resolveInfo : resolveInfos) {
				if("com.sonyericsson.photoeditor".equals(resolveInfo.activityInfo.applicationInfo.packageName)){
					count++;
				}
				if("com.alensw.PicFolder".equals(resolveInfo.activityInfo.applicationInfo.packageName)){
					count++;
				}
			}
			if(count==2){
				return saveWallpaperBitmap(bitmap);
			}
		}

		if(cutPicByCustom){
			if(customCutWidth != 0){
				width = customCutWidth;
			}
			if(customCutHeight != 0){
				height = customCutHeight;
			}
		}
		
		final String filename = tempPicName;
		try {
			// Opening the stream truncates the temp file even when the cached original is used as
			// the source.
			FileOutputStream os = openFileOutput(filename, Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE);
			File f = getFileStreamPath(filename);
			if (os != null) {
				// Prefers the cached original file; otherwise the bitmap is written as PNG into
				// the temp file, where the quality value has no effect.
				File source = DiskCache.getCachedFile(getBaseContext(), url);
				if (source == null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 75, os);
					source = f;
				}
				os.close();
				if(doNotCutPic){
					final FileInputStream fis = new FileInputStream(source);
					copyStreamToFile(fis, picName);
					refreshGrids();
					success = true;
				}else{
					intent.setDataAndType(Uri.fromFile(source), "image/*");
					intent.putExtra("outputX", width);
					intent.putExtra("outputY", height);
					// Aspect equals the output size, so the crop keeps exactly the target ratio.
					intent.putExtra("aspectX", width);
					intent.putExtra("aspectY", height);

					intent.putExtra("crop", true);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", false);
					intent.putExtra("noFaceDetection", true);
					cropOutputUri = Uri.fromFile(f);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
					try {
						startActivityForResult(intent, 1);
						success = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	private static final Canvas drawCanvas = new Canvas();

	private Bitmap croppedBitmap = null;
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();

	/**
	 * Centre-crops the bitmap to a portrait screen of short side by long side and writes it to
	 * picName at full quality. For a 1080x1920 target and a 1200x1000 bitmap, 1080*1000 <
	 * 1200*1920, so dWidth=1000*1080/1920=562 and srcX=(1200-562)>>1=319. If the copy of
	 * croppedBitmap fails, the original bitmap is written instead.
	 */
	public boolean saveWallpaperBitmap(Bitmap bitmap) {
		boolean ok = false;
		if (bitmap != null) {
			final int dstW = getShortSide(this);
			final int dstH = getLongSide(this);
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();

			if (croppedBitmap == null) {
				try {
					croppedBitmap = Bitmap.createBitmap(dstW, dstH, Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			int dWidth = width;
			int dHeight = height;
			int srcX = 0;
			int srcY = 0;

			if (dstW * height < width * dstH) {
				dWidth = height * dstW / dstH;
				srcX = (width - dWidth) >> 1;
			} else {
				dHeight = width * dstH / dstW;
				srcY = (height - dHeight) >> 1;
			}
			final Canvas canvas = drawCanvas;
			canvas.setBitmap(croppedBitmap);
			srcRect.set(srcX, srcY, srcX + dWidth, srcY + dHeight);
			dstRect.set(0, 0, dstW, dstH);
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			Bitmap tBitmap = null;
			try {
				tBitmap = Bitmap.createBitmap(croppedBitmap);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			try {
				FileOutputStream fos = openFileOutput(picName, Context.MODE_WORLD_READABLE);
				if (tBitmap != null)
					tBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				else
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				refreshGrids();
				final int messageId =  successResId;
				Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ok;
	}

	/**
	 * Copies in 5 KiB chunks until read returns -1, replacing filename's contents, then closes
	 * both sides, including the stream that was passed in.
	 */
	public void copyStreamToFile(FileInputStream is, String filename) throws IOException {
		final BufferedInputStream ins = new BufferedInputStream(is);
		FileOutputStream fos = openFileOutput(filename, Context.MODE_WORLD_READABLE);
		final BufferedOutputStream os = new BufferedOutputStream(fos);
		int length;
		byte[] b = new byte[5 * 1024];
		while ((length = ins.read(b)) != -1) {
			os.write(b, 0, length);
		}
		os.flush();
		ins.close();
		os.close();
		fos.close();
		is.close();
	}
	
	/**
	 * Uses the current orientation's metrics, so 1920x1080 in landscape gives 1080 here and 1920
	 * from getLongSide; square screens give the same value from both.
	 */
	public static int getShortSide(Context context) {
		int shortSide = 0;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		if (height <= width) {
			shortSide = height;
		} else {
			shortSide = width;
		}
		return shortSide;
	}

	public static int getLongSide(Context context) {
		int longSide = 0;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		if (height <= width) {
			longSide = width;
		} else {
			longSide = height;
		}
		return longSide;
	}
	
	
	/**
	 * Reads RALVOTO_CHANNEL from the application meta-data. "google" survives only when the lookup
	 * throws, such as when there is no meta-data bundle; a bundle without the key returns null.
	 */
	public static String getChannel(Context context) {
		String channel = "google"; // default channel
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			channel = bundle.getString("RALVOTO_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}
}
