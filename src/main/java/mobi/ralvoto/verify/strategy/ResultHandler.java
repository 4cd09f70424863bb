/*
 * Callbacks a licence mode implements: attach hands over a context, and each other method receives
 * the CheckResult for one status outcome.
 */
package mobi.ralvoto.verify.strategy;

import android.content.Context;

import mobi.ralvoto.rating.CheckResult;

/**
 * Handles one check result by its status, for one licence mode.
 */
public interface ResultHandler {
	void attach(Context context);
	void onUnknown(CheckResult result);
	void onValid(CheckResult result);
	void onInvalid(CheckResult result);
	void onBroken(CheckResult result);
	void onError(CheckResult result);
}
