package cn.belrotor.theme.manager.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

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
	
	private URL url;
	private String metaFilePath;
	private String outFilePath = null;
	
	private Properties meta;
	
	private static volatile int downloadState = 0;  // 0: init state, 1: downloading, 2: download paused, 3: download cancelled
	private static volatile int lastCommand = 3;
	private Messenger messenger = null;
	
	private int lastPercent = -1;

	public HttpDownloader() {
		super("cn.belrotor.launcher2.service.Downloader");
	}

	// run by a new thread at each start or resume, since a thread starts only once
	private final Runnable download = new Runnable() {

		@Override
		public void run() {
			startDownload();
		}
	};

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Bundle bundle = intent.getExtras();
		if (bundle == null) return;
		
		// Get command
		Messenger msgr = (Messenger) bundle.get("cn.belrotor.launcher2.service.HttpDownloader.NOTIFY_MESSENGER");
		if (messenger == null) {
			messenger = msgr;
		}
		int cmd = (Integer) bundle.get("cn.belrotor.launcher2.service.HttpDownloader.COMMAND");
		lastCommand = cmd;
		Log.d(TAG, "Command: " + cmd);
		switch (cmd) {
			// Pause download
		  	case 1:
		  		if (downloadState == 1) downloadState = 2;
			    break;
			      
			// Start or resume download
		  	case 2:
		  	case 0:
		  		if (downloadState != 1) {
		  			// Get download URL
					  try {
						url = new URL(intent.getData().toString());
						outFilePath = (String) bundle.get("cn.belrotor.launcher2.service.HttpDownloader.OUT_FILE_PATH");
						Log.d(TAG, "mUrlStr: " + url + " mOutFilePath: " + outFilePath);
						this.metaFilePath = outFilePath + ".meta";
					      // the thread reads while the state is 1: set before it starts
					      downloadState = 1;
					      new Thread(download).start();
					      Log.d(TAG, "Downloading started ...");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
		  		}
			    break;
			      
			// Cancel download
		  	case 3:
		  		if (downloadState == 1) {
			  		downloadState = 3;
		  		}
			    break;
		}
	}

	/**
	 * Requests the file from the given byte position and writes it to the output file.
	 * @param position byte offset to resume from
	 * @throws IOException
	 */
	private void transfer(long position) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setDoOutput(false);
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setRequestProperty("Range", "bytes=" + position + "-");
		if (meta.getProperty("Etag") != null)
			conn.setRequestProperty("If-Range", meta.getProperty("Etag"));
		
		conn.connect();
		
		int respCode = conn.getResponseCode();
		logDebug("HTTP Response code: " + conn.getResponseCode());
		logDebug("Content-Length: " + conn.getHeaderField("Content-Length"));
		logDebug("Content-Range: " + conn.getHeaderField("Content-Range"));
		logDebug("Etag:" + conn.getHeaderField("Etag"));
		logDebug("Last-Modified: " + conn.getHeaderField("Last-Modified"));
		
		// If file has updated (Etag is changed), redownload the whole file
		if (position > 0 && respCode != 206) {
			position = 0;
			Log.d(TAG, "Etag changed! Re-download the entire file.");
			putMeta(meta, "Content-Length", conn.getHeaderField("Content-Length"));
			putMeta(meta, "Last-Modified", conn.getHeaderField("Last-Modified"));
			putMeta(meta, "Etag", conn.getHeaderField("Etag"));
			saveMeta();
		}

		// Open output file
		File outFile = new File(outFilePath);
		FileOutputStream ofs = new FileOutputStream(outFile, position > 0);
		
		InputStream is = conn.getInputStream();
		int bufSize = 8192;
		byte[] buf = new byte[bufSize];
		int len;
		
		// Get content length
		long contentLen = conn.getContentLength();
		if (position > 0) {
			String contentLenStr = meta.getProperty("Content-Length");
			if (contentLenStr != null) {
				contentLen = Long.parseLong(contentLenStr);
			}
		}
		
		while (downloadState == 1 && (len = is.read(buf)) > 0) {
			ofs.write(buf, 0, len);
			position += len;
			updateProgress(position, contentLen);
		}
			 
		ofs.close();
		is.close();
		conn.disconnect();
		
		if (downloadState == 3) {
			cancelDownload();
			
		} else if (downloadState == 1) {
			resetState();
		}
	}

	private void resetState() {
		url = null;
		outFilePath = null;
		metaFilePath = null;
		meta = null;
		messenger = null;
		downloadState = 0;
	}
	
	/**
	 * Cancel download
	 */
	private void cancelDownload() {
		deleteFiles();
		resetState();
	}
	
	/**
	 * Delete all related files
	 */
	private void deleteFiles() {
		File f = new File(outFilePath);
		if (f.exists()) {
			f.delete();
		}
		f = new File(metaFilePath);
		if (f.exists()) {
			f.delete();
		}
	}
	
	final void startDownload() {
		long position = 0;
		
		try {
			// Determine current download position
			boolean meta_exists = loadMeta();
			if (meta_exists) {
				File outFile = new File(outFilePath);
				if (outFile.exists()) {
					position = outFile.length();
				}
			}
			
			Log.d(TAG, "start download position:" + position);

			// Open connection, set request properties, and read from web server.
			Log.d(TAG, "Send response: " + 0 + " " + lastCommand);
			transfer(position);
			
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "Connect/read Time out");
			downloadState = 2;  // pause state
			sendProgress(1, -1);  // timeout
			
		} catch (ConnectException e) {
			Log.e(TAG, "Can't connect download server");
			downloadState = 2;  // pause state
			sendProgress(2, -1);  // no network
			
		} catch (SocketException e) {
			Log.e(TAG, "Can't connect download server");
			downloadState = 2;  // pause state
			sendProgress(2, -1);  // no network
			
		} catch (IOException e) {
			Log.e(TAG, "IO Error.");
			downloadState = 2;  // pause state
			sendProgress(3, -1);  // IO error
		}
	}
	
	/**
	 * Get download progress in percents, return -1 if progress not available
	 * @param metaFilePath local file path which contains meta info of the file to be downloaded.
	 * @param outFilePath local file path of the downloaded data.
	 * @return download progress in percents, return -1 if progress not available
	 */
	public static int getDownloadPercent(String metaFilePath, String outFilePath) {
		// Check progress first
		File metaFile = new File(metaFilePath);
		
		if (metaFile.exists()) {
			File outFile = new File(outFilePath);
			try {
				Log.d(TAG, "Meta file is exists.");
				Properties meta = new Properties();
				InputStream is = new FileInputStream(metaFile);
				meta.load(is);
				is.close();
				
				if (meta.getProperty("Url") != null && meta.getProperty("Content-Length") != null &&
						meta.getProperty("Last-Modified") != null && meta.getProperty("Etag") != null &&
						outFile.exists()) {
					// Output file exists. Compute progress from its length
					long contentLen = Long.parseLong(meta.getProperty("Content-Length"));
					if (outFile.exists()) {
						long filePos = outFile.length();
						if (filePos <= contentLen) {
							int perc = (int) (filePos * 100 / contentLen);
							return perc;
						}
					}
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Meta file is broken, delete the meta file and downloaded file.
			Log.d(TAG, "Meta file or downloaded file is broken!");
			metaFile.delete();
			if (outFile.exists()) {
				outFile.delete();
			}
		}
		
		return -1;
	}
	
	/**
	 * Loads the saved meta info if a partial download can be resumed,
	 * otherwise fetches fresh meta info from the server and saves it.
	 * @return true if a partial download can be resumed
	 * @throws IOException
	 */
	private boolean loadMeta() throws IOException {
		int perc = HttpDownloader.getDownloadPercent(this.metaFilePath, this.outFilePath);
		
		if (perc >= 0 && perc < 100) {
			Properties metaProps = new Properties();
			InputStream is = new FileInputStream(metaFilePath);
			metaProps.load(is);
			is.close();
			meta = metaProps;
			return true;
		}
		
		// Meta file does not exist, or is invalid. Create a new one
		logDebug("percent: " + perc);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.connect();
		
		Properties metaProps = new Properties();
		metaProps.setProperty("Url", url.toString());
		putMeta(metaProps, "Content-Length", conn.getHeaderField("Content-Length"));
		putMeta(metaProps, "Last-Modified", conn.getHeaderField("Last-Modified"));
		putMeta(metaProps, "Etag", conn.getHeaderField("Etag"));
		conn.disconnect();
		
		meta = metaProps;
		
		// Save meta info
		saveMeta();
		
		return false;
	}

	private static void putMeta(Properties props, String key, String value) {
		if (value != null)
			props.setProperty(key, value);
		else
			props.remove(key);
	}

	/**
	 * Writes the current meta info to the meta file.
	 * @throws IOException
	 */
	private void saveMeta() throws IOException {
		FileOutputStream ofs = new FileOutputStream(metaFilePath);
		meta.store(ofs, "Meta file for downloading from " + url);
		ofs.close();
		Log.d(TAG, "Meta file has been saved");
	}
	
	private void updateProgress(long downloads, long total) {
		int percent = (int) (downloads * 100 / total);
		// Update progress in 2%, and at the end
		if (percent - lastPercent >= 2 || downloads == total) {
			sendProgress(0, percent);
			lastPercent = percent;
		}
	}
	
	/**
	 * Send download progress to the messenger.
	 * @param arg1  result code
	 * @param arg2  download progress in percent
	 */
	private void sendProgress(int arg1, int arg2) {
		if (messenger != null) {
			Message msg = Message.obtain();
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				Log.w(getClass().getName(), "Exception sending message", e);
			}
		}
	}
	
	private void logDebug(String msg) {
		if (msg != null) Log.d(TAG, msg);
	}

}
