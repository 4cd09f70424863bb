/*
 * Resumable HTTP downloader that runs as an IntentService and is driven by a command extra on each
 * intent. A start or resume command launches a DownloadThread, which calls startDownload.
 * startDownload reads or creates a ".meta" properties file next to the output file to find the
 * resume offset, then download streams the body with a Range request. The static volatile state is
 * shared with the worker loop: pause (2) ends the loop and keeps the files, while stop (3) deletes
 * them. Status goes to the caller's Messenger, with arg1 as the status code and arg2 as the
 * percent.
 */
package cn.belrotor.launcher2.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Properties;

public class HttpDownloader extends IntentService {

	private static String TAG = "HttpDownloader";
	
	public HttpDownloader() {
		super("cn.belrotor.launcher2.service.Downloader");
	}

	// 0 idle, 1 running, 2 pausing, 3 stopping
	private static volatile int state = 0;
	// 0/2 start or resume, 1 pause, 3 stop
	private static volatile int command = 3;

	private URL url;
	private String outFilePath;
	private String metaFilePath;
	private Properties meta;
	private Messenger messenger = null;
	/**
	 * Replaced with a fresh thread for each start or resume, since a Thread can only be started
	 * once.
	 */
	private Thread worker = new DownloadThread(this);
	/**
	 * Holds the last percent that was sent. Starting at -1 means the first report happens once
	 * progress reaches 1%.
	 */
	private int lastPercent = -1;
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if(extras != null) {
			// The messenger from the first intent that carries one is kept until reset clears it
			// at the end of a download.
			if(messenger == null)
				messenger = (Messenger)extras.get("cn.belrotor.launcher2.service.HttpDownloader.NOTIFY_MESSENGER");
			
			// The command extra must be an Integer. If it is missing, unboxing null into the int
			// field throws a NullPointerException.
			command = (Integer)extras.get("cn.belrotor.launcher2.service.HttpDownloader.COMMAND");
			switch(command) {
			case 0:
			case 2:
				// A start while a download is running is ignored, so only one worker ever writes
				// the output file.
				if(state == 1) {
					break;
				}
				try {
					url = new URL(intent.getData().toString());
					outFilePath = (String)extras.get("cn.belrotor.launcher2.service.HttpDownloader.OUT_FILE_PATH");
					metaFilePath = outFilePath + ".meta";
					worker = new DownloadThread(this);
					worker.start();
					state = 1;
				} catch (MalformedURLException e) {
					// Could not parse url
					e.printStackTrace();
				}
				break;
			case 1:
				// Pause and stop only take effect while a download is running. The worker loop
				// sees the new state after its current read.
				if(state == 1)
					state = 2;
				break;
			case 3:
				if(state == 1)
					state = 3;
				break;
			}
		}
	}

	/**
	 * Requests bytes from startPoint onward. If-Range with the saved Etag makes the server send
	 * the whole body if the resource has changed. Afterwards the method stops, deletes or finishes
	 * according to state.
	 */
	private void download(long startPoint) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setDoOutput(false);
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);

		conn.setRequestProperty("Range", "bytes=" + startPoint + "-");
		if (meta.getProperty("Etag") != null)
			conn.setRequestProperty("If-Range", meta.getProperty("Etag"));
		conn.connect();

		int code = conn.getResponseCode();

		log("HTTP Response code: " + conn.getResponseCode());
		log("Content-Length: " + conn.getHeaderField("Content-Length"));
		log("Content-Range: " + conn.getHeaderField("Content-Range"));
		log("Etag:" + conn.getHeaderField("Etag"));
		log("Last-Modified: " + conn.getHeaderField("Last-Modified"));

		// A 200 answer to a ranged request means the whole body is coming. The download restarts
		// at zero with fresh metadata, and append is off, so the old file is truncated.
		if (startPoint > 0 && code != 206) {
			// 服务器不支持断点续传，重新从零开始下载
			startPoint = 0;
			putMeta("Content-Length",
					conn.getHeaderField("Content-Length"));
			putMeta("Last-Modified",
					conn.getHeaderField("Last-Modified"));
			putMeta("Etag", conn.getHeaderField("Etag"));
			saveMeta();
		}

		File outFile = new File(outFilePath);
		FileOutputStream im = new FileOutputStream(outFile, startPoint > 0);
		InputStream om = conn.getInputStream();

		// On resume the response length covers only the remaining bytes, so the total comes from
		// meta. For example, with 1000 total bytes and 400 on disk, the response says 600 and meta
		// says 1000.
		long fullSize = conn.getContentLength();
		if(startPoint > 0) {
			String l = meta.getProperty("Content-Length");
			if(l != null)
				fullSize = Long.parseLong(l);
		}
		byte[] buffer = new byte[8192];
		long written = startPoint; // 包括此次已下载和以前已下载到的
		int n = 0;

		// State is checked before each read, so a pause or stop ends the transfer within one 8 KB
		// buffer.
		while (state == 1 && (n = om.read(buffer)) > 0) {
			im.write(buffer, 0, n);
			written += n;
			reportProgress(written, fullSize);
		}
		im.close();
		om.close();
		conn.disconnect();

		// A stop discards the files. A finished download clears the fields. A pause leaves both
		// the fields and the files in place for resuming.
		if (state == 3)
			discardDownload();
		else if (state == 1)
			reset();
	}

	/**
	 * Returns the service to idle and drops this download's fields, including the messenger.
	 */
	private void reset() {
		url = null;
		outFilePath = null;
		metaFilePath = null;
		meta = null;
		messenger = null;
		state = 0;
	}

	private void discardDownload() {
		deleteFiles();
		reset();
	}

	private void deleteFiles() {
		File im_f = new File(outFilePath);
		if (im_f.exists())
			im_f.delete();
		im_f = new File(metaFilePath);
		if (im_f.exists())
			im_f.delete();
	}

	/**
	 * Runs on the worker thread. Each failure sets state to 2 so a later start command can resume,
	 * then reports status 1 for a timeout, 2 for a connection error, or 3 for other I/O.
	 * ConnectException must be caught before its superclass SocketException.
	 */
	final void startDownload() {
		long startPoint = 0;
		try {
			if(prepareMeta()) {
				// 本地有元数据文件，检测文件数据是否存在
				File im_f = new File(outFilePath);
				if(im_f.exists()) {
					// The resume offset is the number of bytes already on disk.
					startPoint = im_f.length();
				}
			}
			download(startPoint);
		} catch(SocketTimeoutException e) {
			state = 2;
			sendStatus(1, -1); // timeout
		} catch(ConnectException e) {
			state = 2;
			sendStatus(2, -1); // connection error
		} catch(SocketException e) {
			state = 2;
			sendStatus(2, -1); // connection error
		} catch (IOException e) {
			state = 2;
			sendStatus(3, -1); // file I/O error
		}
	}

	/**
	 * Returns true only when existing metadata was loaded. Otherwise it connects once to read the
	 * headers and writes new metadata.
	 */
	private boolean prepareMeta() throws IOException {
		boolean rt = false;
		int percent = getResumePercent(metaFilePath, outFilePath);
		// A negative value means there is no usable metadata, and 100 means the file is already
		// complete. Both cases start over from scratch.
		if(percent < 0 || percent >= 100) { // 本地没有元数据文件或者下载已经完成，清空旧数据重新下载
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.connect();

			meta = new Properties();
			meta.setProperty("Url", url.toString());
			putMeta("Content-Length",
					conn.getHeaderField("Content-Length"));
			putMeta("Last-Modified",
					conn.getHeaderField("Last-Modified"));
			putMeta("Etag", conn.getHeaderField("Etag"));
			conn.disconnect();
			saveMeta();
			rt = false;
		}
		else { // 本地有元数据
			Properties prop = new Properties();
			InputStream is = new FileInputStream(metaFilePath);
			prop.load(is);
			is.close();
			meta = prop;
			rt = true;
		}
		return rt;
	}
	
	/**
	 * Returns the percent already downloaded, or -1 when the metadata file is absent. Metadata
	 * that is incomplete or unreadable, or a data file larger than Content-Length, causes both
	 * files to be deleted. For example, 250 of 1000 bytes returns 25. Because putMeta drops null
	 * headers, a server that sent no Etag or Last-Modified also yields -1.
	 */
	public static int getResumePercent(String metaPath, String outDataPath) {
		int rt = -1;
		File metaFile = new File(metaPath);
		if(metaFile.exists()) {
			File outFile = new File(outDataPath);
			// 本地有元数据文件
			try {
				Properties prop = new Properties();
				InputStream is = new FileInputStream(metaFile);
				prop.load(is);
				is.close();
				
				// 元数据完整，判断数据文件
				if(prop.getProperty("Url") != null 
						&& prop.getProperty("Content-Length") != null 
						&& prop.getProperty("Last-Modified") != null 
						&& prop.getProperty("Etag") != null 
						&& outFile.exists() 
						) {
					long fullSize = Long.parseLong(prop.getProperty("Content-Length"));
					// 数据文件在不完整状态
					if(outFile.exists()) {
						long currentSize = outFile.length();
						if(currentSize <= fullSize) {
							return (int) (currentSize * 100 / fullSize);
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 元数据或者数据文件损坏，清空旧数据
			metaFile.delete();
			if(outFile.exists())
				outFile.delete();
		}
		return rt;
	}
	
	/**
	 * A null value removes the key, so a header from an earlier response cannot survive a newer
	 * response that lacks it.
	 */
	private void putMeta(String key, String value) {
		if (value != null)
			meta.setProperty(key, value);
		else
			meta.remove(key);
	}

	private void saveMeta() throws IOException {
		FileOutputStream fos = new FileOutputStream(metaFilePath);
		meta.store(fos, "Meta file for downloading from " + url);
		fos.close();
	}

	/**
	 * The percent is truncated. For example, 512 of 1000 bytes gives 51.
	 */
	private void reportProgress(long position, long fullSize) {
		int percent = (int) (position * 100 / fullSize);
		if(percent - lastPercent >= 2) // 变化2%以上才发送消息
		{
			sendStatus(0, percent); // progress
			lastPercent = percent;
		}
	}

	/**
	 * Sends nothing when no messenger was supplied, and a failed send is dropped.
	 */
	private void sendStatus(int status, int percent) {
		if(messenger != null) {
			Message msg = Message.obtain();
			msg.arg1 = status;
			msg.arg2 = percent;
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
			}
		}
	}
	
	private void log(String msg) {
	}

	
}
