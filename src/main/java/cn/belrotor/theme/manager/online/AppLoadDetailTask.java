/*
 * Parses theme preview details in the background for one or more Uris and hands the parsed entry
 * to a Handler as a what 11 message. AppListMessageHandler routes that message to
 * onAppDetailLoaded. The entry is published through onProgressUpdate, so delivery happens on the
 * UI thread before onPostExecute.
 */
package cn.belrotor.theme.manager.online;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class AppLoadDetailTask extends AsyncTask {
	private Handler handler;

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadDetail((Uri[])params);
	}

	@Override
	protected void onCancelled () {

	}

	@Override
	protected void onPostExecute(Object result) {
		onDetailLoaded((Integer)result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		deliverDetail((AppInfo[])values);
	}

	/**
	 * Each Uri is parsed in turn, and the first failure returns -1 without publishing anything. On
	 * success only the last parsed entry is published and 100 is returned; null params return 0.
	 * An empty array publishes a null entry, which deliverDetail skips, and still returns 100.
	 */
	protected Integer loadDetail(Uri ...params) {
		if (params != null ) {
			AppInfo appInfo = null;
			for (Uri bi : params) {
				appInfo = ThemeJsonParser.parseThemePreview(bi.toString());
				if (appInfo == null) {
					Log.d("AppLoadDetailTask" , "Get PreviewData form server error !");
					return -1;
				}
			}
			publishProgress(new AppInfo[]{appInfo});
			return 100;
		} else {
			Log.d("AppLoadDetailTask", "params Uri null!");
		}

		return 0;
	}

	protected void onDetailLoaded(Integer detail) {

	}

	/**
	 * Only the first element is sent, and a null array or a null first entry sends nothing.
	 */
	protected void deliverDetail(AppInfo ...infos) {
		if (infos != null) {
			AppInfo appInfo = infos[0];
			if (appInfo != null) {
				Message message = new Message();
				// app detail message, see AppListMessageHandler
				message.what = 11;
				message.obj = appInfo;
				handler.sendMessage(message);
			}
		}
	}
}
