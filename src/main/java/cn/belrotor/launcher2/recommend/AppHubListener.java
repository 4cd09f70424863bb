/*
 * Reacts to the result of a license check started by AppHubManager by writing a stored flag and
 * posting delayed messages through the manager. A valid result sets the flag to true and posts
 * message 33 after the short delay. An invalid result clears the flag and posts message 25 after
 * the long delay. Reset, pause, unknown, broken and error post 33 only while the flag is already
 * true, so an earlier valid result keeps counting. Resume and stop do nothing.
 */
package cn.belrotor.launcher2.recommend;

import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.utils.AlarmPrefs;
import mobi.ralvoto.verify.strategy.VerifyCallback;

class AppHubListener implements VerifyCallback {
    final AppHubManager owner;

    AppHubListener(AppHubManager owner) {
        this.owner = owner;
    }

    @Override
    public void reset() {
        if (AlarmPrefs.getFlag(owner.context, "remove_apphub_flag", false)) {
            owner.sendShortDelayed(33);
        }
    }

    @Override
    public void pause() {
        if (AlarmPrefs.getFlag(owner.context, "remove_apphub_flag", false)) {
            owner.sendShortDelayed(33);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void onUnknown(CheckResult result) {
        if (AlarmPrefs.getFlag(owner.context, "remove_apphub_flag", false)) {
            owner.sendShortDelayed(33);
        }
    }

    @Override
    public void onValid(CheckResult result) {
        // The flag is written before posting, so the guarded callbacks here and
        // AppHubManager.removeFlag read true from now on.
        AlarmPrefs.putFlag(owner.context, "remove_apphub_flag", true);
        owner.sendShortDelayed(33);
    }

    @Override
    public void onInvalid(CheckResult result) {
        // Once the flag is cleared, the guarded callbacks stop posting 33 until a later valid
        // result sets the flag again.
        AlarmPrefs.putFlag(owner.context, "remove_apphub_flag", false);
        owner.sendLongDelayed(25);
    }

    @Override
    public void onBroken(CheckResult result) {
        if (AlarmPrefs.getFlag(owner.context, "remove_apphub_flag", false)) {
            owner.sendShortDelayed(33);
        }
    }

    @Override
    public void onError(CheckResult result) {
        if (AlarmPrefs.getFlag(owner.context, "remove_apphub_flag", false)) {
            owner.sendShortDelayed(33);
        }
    }
}
