/*
 * Sets or reads the system ringer mode through AudioManager, returning -1 when there is no context
 * or audio service.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

public class RingerModeHelper {
	public static int applyRingerMode(Context context, boolean vibrate) {
		if (context == null)
			return -1;

		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (audio == null)
			return -1;

		// The vibrate_in_silent setting reads as 1 when absent, so false picks vibrate unless the
		// setting is explicitly 0.
		boolean hasVibrator = Settings.System.getInt(
				context.getContentResolver(), "vibrate_in_silent", 1) == 1;
		int ringerMode = AudioManager.RINGER_MODE_NORMAL;

		// True always selects normal ringing.
		if (vibrate) {
			ringerMode = AudioManager.RINGER_MODE_NORMAL;
		} else {
			if (hasVibrator) {
				ringerMode = AudioManager.RINGER_MODE_VIBRATE;
			} else {
				ringerMode = AudioManager.RINGER_MODE_SILENT;
			}
		}

		audio.setRingerMode(ringerMode);
		
		return ringerMode;
	}
	
	public static int getRingerMode(Context context) {
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (audio == null)
			return -1;
		
		return audio.getRingerMode();
	}
}
