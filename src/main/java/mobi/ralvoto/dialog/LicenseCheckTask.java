/*
 * Runs a license check off the main thread through LicenseClient.check with a key, product ID and
 * timeout, then reports the outcome to a VerifyCallback on the UI thread. Setters must run before
 * startCheck, which executes the task only when a listener is set.
 */
package mobi.ralvoto.dialog;

import android.content.Context;
import android.os.AsyncTask;

import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.rating.LicenseClient;
import mobi.ralvoto.rating.RatingUtil;
import mobi.ralvoto.verify.strategy.VerifyCallback;

public class LicenseCheckTask extends AsyncTask<String,Void,CheckResult> {

	private Context context = null;
	private String productId = null;
	private VerifyCallback listener = null;

	/**
	 * Default timeout of 30 seconds, passed to LicenseClient.check in milliseconds.
	 */
	private int timeoutMs = 30 * 1000;
	private String licenseKey = null;

	public LicenseCheckTask(Context context){
		this.context = context;
		// The key defaults to the app's package name and the product ID to RatingUtil's tag name;
		// the setters override both.
		licenseKey = RatingUtil.getPackageName(context);
		productId = RatingUtil.getTagName(context);
	}

	public void setListener(VerifyCallback l){
		listener = l;
	}
	public void setTimeout(int ms){
		timeoutMs = ms;
	}
	public void setLicenseKey(String key){
		licenseKey = key;
	}
	public void setProductId(String id){
		productId = id;
	}
	public void startCheck(){
		if(listener != null){
			execute();
		}
	}

	@Override
	protected void onPostExecute(CheckResult result) {
		super.onPostExecute(result);
		// Codes 1, 2 and 3 map to reset, pause and resume. Only 200 stops the listener and
		// reports an outcome, and any other code is ignored.
		switch(result.code){
		case 1:
			listener.reset();
			break;
		case 2:
			listener.pause();
			break;
		case 3:
			listener.resume();
			break;
		case 200:
			listener.stop();
			dispatchStatus(result);
			break;
		default:
			break;
		}
	}

	protected CheckResult checkLicense(final String... params){
		return LicenseClient.check(context, licenseKey, productId, timeoutMs);
	}

	private void dispatchStatus(CheckResult result){
		// Status is chosen by message prefix. Because "invalid" does not start with "valid", the
		// order of checks is harmless, and a message matching none of the prefixes triggers no
		// callback after stop.
		if(result.message.startsWith("unknown")){
			listener.onUnknown(result);
		}else if(result.message.startsWith("valid")){
			listener.onValid(result);
		}else if(result.message.startsWith("invalid")){
			listener.onInvalid(result);
		}else if(result.message.startsWith("broken")){
			listener.onBroken(result);
		}else if(result.message.startsWith("error")){
			listener.onError(result);
		}
	}

	@Override
	protected CheckResult doInBackground(String... params) {
		return checkLicense(params);
	}
	
}
