/*
 * Contract both managers implement: attach a context first, then lifecycle hooks, routing of a
 * CheckResult, and the sync and verify checks.
 */
package mobi.ralvoto.verify.strategy;

import android.content.Context;

import mobi.ralvoto.rating.CheckResult;

public interface VerifyManager {
	void attach(Context context);
	void start();
	void pause();
	void resume();
	void stop();
	void onResult(CheckResult result);
	void sync();
	void verify();
}
