/*
 * Holds one wallpaper entry's details and file paths, and can copy its cached original image into
 * the public Pictures folder. saveToGallery checks for mounted storage and an original file, and
 * copyToPictures takes the cached copy from DiskCache and writes it under a name made from the
 * path's hash. The copy is then announced to the media scanner. Each path ends in a toast that
 * reports success or failure.
 */
package mobi.ralvoto.wallpaper.loader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class ImageItem
{
	public ImageItem() {
	}

	public boolean isDownloaded() {
		if (this.localPath != null && this.localPath.length() > 0) {
		}
		return true;
	}
	public void saveToGallery(Context appContext, String messageOnSave, String messageOnSaveFailed) {
		// Both checks must pass before copying; a null originalFile or storage that is not mounted
		// goes straight to the failure toast.
		if (this.originalFile != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Boolean tmp = this.copyToPictures(appContext, this.originalFile);
			if (tmp) {
				Toast.makeText(appContext, messageOnSave, Toast.LENGTH_SHORT).show();
				// The copy is handed to the media scanner in copyToPictures so it shows in
				// galleries.
			} else {
				Toast.makeText(appContext, messageOnSaveFailed, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(appContext, messageOnSaveFailed, Toast.LENGTH_SHORT).show();
		}
	}
	
	private Boolean copyToPictures(Context appContext, String path) {
		File dirPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dirPictures.exists()) {
			// mkdir creates only the last folder level, and its result is not checked; a failed
			// create surfaces later as an IOException.
			dirPictures.mkdir();
		}
		
		// The image must already be in the disk cache; without a cached file nothing is copied and
		// the save reports failure.
		File dc = DiskCache.getCachedFile(appContext, path);
		if (dc == null) return false;
		
		String ext;
		// The extension keeps its dot: for "wall/abc.png" ext is ".png"; a path with no dot fails
		// the save.
		int idxDot = path.lastIndexOf(".");
		if (idxDot == -1) {
			return false;
		} else {
			ext = path.substring(idxDot);
		}
		
		// The file name is the path's hashCode plus the extension, for example "<hash>.png", and
		// the hash may be negative; saving the same path again reuses the name and overwrites the
		// earlier copy.
		File tgt = new File(dirPictures, path.hashCode() + ext);
		try {
			// Its result is ignored; if the file already exists, FileOutputStream in copyFile
			// truncates it anyway.
			tgt.createNewFile();
			copyFile(dc, tgt);
			appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tgt)));
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 文件拷贝
	 */
	public void copyFile(File src, File dest) throws IOException {
		// Copies in 5120-byte chunks through buffered streams; the output is flushed before the
		// streams are closed.
		int BUFFER = 5 * 1024;
		FileInputStream fis = new FileInputStream(src);
		BufferedInputStream bis = new BufferedInputStream(fis);
		FileOutputStream fos = new FileOutputStream(dest);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		
		int count = 0;
		byte data[] = new byte[BUFFER];
		// read returns -1 at end of file, and only the count bytes read are written, so a short
		// final chunk is copied exactly.
		while ((count = bis.read(data)) != -1) {
			bos.write(data, 0, count);
		}
		bos.flush();
		bis.close();
		bos.close();
		fos.close();
		fis.close();
	}
	
	public int entryId;
	public int rate;
	public String category;
	public String author;
	public String description;
	public String size;
	public String imageType;
	public String adUrl;
	public String dimensions;
	public int downloads;
	
	/**
	 * bitmapRef and bitmap are separate soft references; either may be cleared by the garbage
	 * collector, so get() can return null.
	 */
	public SoftReference<Bitmap> bitmapRef;
	public String thumbnailFile;	
	public String originalFile;
	public String filePath;
	protected String localPath;
	
	public SoftReference<Bitmap> bitmap;
}
