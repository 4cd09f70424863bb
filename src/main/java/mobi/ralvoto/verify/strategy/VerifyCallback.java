/*
 * Callback set for lifecycle control (reset, stop, pause, resume) plus one method per result
 * status: unknown, valid, invalid, broken, error.
 */
package mobi.ralvoto.verify.strategy;

import mobi.ralvoto.rating.CheckResult;

public interface VerifyCallback {
	void reset();
	void stop();
	void pause();
	void resume();
	void onUnknown(CheckResult result);
	void onValid(CheckResult result);
	void onInvalid(CheckResult result);
	void onBroken(CheckResult result);
	void onError(CheckResult result);
}
