/*
 * Implements the crash-file listener so that reported crash files are received and ignored.
 */
package cn.belrotor.launcher2;

import cn.belrotor.lib.CrashFileListener;

import java.io.File;

class NoOpFileListener implements CrashFileListener {

	final LauncherRevive revive;
	
	NoOpFileListener(LauncherRevive revive){
		this.revive = revive;
	}
	
	@Override
	public void onCrashFile(File crashFile) {

	}

}
