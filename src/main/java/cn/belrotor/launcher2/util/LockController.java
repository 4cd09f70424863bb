/*
 * Starts the activities that set up or verify an app lock, chosen by the lock mode stored in
 * LockPatternUtils: mode 0 is a pattern, mode 1 a numeric password. The constructor builds one
 * LockPatternUtils for the given app key and mode key, and both setup and verification read its
 * mode and credential files. Each start method replaces the stored activity with the one passed in
 * and launches through startActivityForResult, so results return to that activity under the given
 * request code.
 */
package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.content.Intent;

import cn.belrotor.launcher2.ApplockVerifyBox;
import cn.belrotor.launcher2.SetLockPasswordActivity;
import cn.belrotor.launcher2.SetLockPatternActivity;
import cn.belrotor.launcher2.VerifyLockPatternActivity;

public class LockController {
	private LockPatternUtils lockUtils;
    private Activity activity;
    private Class verifyBoxClass;
    private Class passwordActivityClass;
    
    public LockController(final Activity activity, final String appkey, final String lockmode ) {
    	this.activity = activity;
    	this.lockUtils = new LockPatternUtils(activity.getApplicationContext(), appkey, lockmode);
    	
    	this.passwordActivityClass = SetLockPasswordActivity.class;
    	this.verifyBoxClass = ApplockVerifyBox.class;
    }
    
    public LockPatternUtils getLockUtils() {
    	return this.lockUtils;
    }
    
    public static boolean isSdCardMounted() {
    	return LockPatternUtils.isExternalStorageMounted();
    }
    
    public boolean isLockSet() {
    	boolean isLockSet = false;
    	int lockType = this.lockUtils.getLockMode();
    	
    	// Any mode other than 0 or 1 leaves the result false, as does a mode whose credential file
    	// is missing or empty.
    	switch (lockType) {
		case 0: // 图案密码
			isLockSet = this.lockUtils.hasPattern();
			break;
		case 1: // 数字密码
			isLockSet = this.lockUtils.hasPassword();
			break;
		}
    	
    	return isLockSet;
    }
    
    public int getLockMode() {
    	return this.lockUtils.getLockMode();
    }

    public boolean clearCredential(int type) {
    	return this.lockUtils.clearCredential(type);
    }
    
    /**
     * 设置使用的Activity
     * 
     * @param passwordActivity
     * @param verifyBoxActivity
     */
    public void setLockActivities(Class passwordActivity, Class verifyBoxActivity ) {
    	// Null arguments keep the current classes, so the constructor's defaults stay in force
    	// until replaced.
    	if( passwordActivity != null ) {
    		this.passwordActivityClass = passwordActivity;
    	}
    	
    	if( verifyBoxActivity != null ) {
    		this.verifyBoxClass = verifyBoxActivity;
    	}
    }
    
    /**
     * Returns false and starts nothing when the mode has no stored credential or is neither 0 nor
     * 1, so callers can use false to tell that no screen opened. A non-null intent argument must
     * be an Intent, since it is cast before being attached as the appIntent extra.
     */
    public boolean startVerification(final Activity activity, int requestCode, Object intent, CharSequence header, CharSequence footer) {
    	boolean result = false;

    	this.activity = activity;
    	
    	int appLockType = this.lockUtils.getLockMode();
    	
    	switch( appLockType ) {
		case 0: // 图案密码
			result = this.startPatternVerify(requestCode, intent, header, footer);
			break;
		case 1: // 数字密码
			result = this.startPasswordVerify(requestCode, intent);
			break;
		}
    	
    	return result;
    }
    
    public void startLockSetup(final Activity activity, int requestCode, int lockType ) {
    	Intent intent = new Intent();
    	
    	this.activity = activity;
    	
    	// Pattern setup always uses SetLockPatternActivity; only password setup follows
    	// setLockActivities. The lock_type extra carries the preferences key name, not a mode
    	// number. Other lockType values start nothing.
    	switch( lockType ) {
    		case 0:
    			// 图案应用锁
    			intent.setClass(this.activity, SetLockPatternActivity.class);
    			
    			intent.putExtra( "key_lock_method", "pattern");
    			intent.putExtra( "confirm_credentials", false);
    			intent.putExtra( "lock_type", this.lockUtils.getLockModeKey() );
    			
    			this.activity.startActivityForResult(intent, requestCode);
    			break;
    		case 1:
    			// 数字密码应用锁
    			intent.setClass( this.activity, passwordActivityClass );
    			intent.putExtra( "lock_type", this.lockUtils.getLockModeKey() );
    			
    			this.activity.startActivityForResult(intent, requestCode);
    	}
    }
    
    private boolean startPatternVerify( int requestCode, Object intent, CharSequence header, CharSequence footer ) {
    	boolean result = false;
    	
    	if( this.lockUtils.hasPattern() ) {
    		Intent verifyBoxIntent = new Intent();
    		
    		if( intent != null ) {
    			verifyBoxIntent.putExtra("appIntent", (Intent)intent);
    		}
    		
    		verifyBoxIntent.putExtra( "com.android.settings.ConfirmLockPattern.header", header);
    		verifyBoxIntent.putExtra( "com.android.settings.ConfirmLockPattern.footer", footer);
    		verifyBoxIntent.putExtra( "lock_type", this.lockUtils.getLockModeKey() );
    		
    		// The pattern screen is fixed to VerifyLockPatternActivity; the configurable verify
    		// box class is used only for passwords.
    		verifyBoxIntent.setClass(this.activity, VerifyLockPatternActivity.class);
    		this.activity.startActivityForResult(verifyBoxIntent, requestCode);
    		
    		result = true;
    	} 
    	
    	return result;
    }
    
    private boolean startPasswordVerify(int requestCode, Object intent ) {
    	boolean result = false;
    	
    	if( this.lockUtils.hasPassword() ) {
    		Intent verifyBoxIntent = new Intent();
    		
    		if( intent != null ) {
    			verifyBoxIntent.putExtra("appIntent", (Intent)intent);
    		}
    		
    		verifyBoxIntent.putExtra( "lock_type", this.lockUtils.getLockModeKey() );
    		verifyBoxIntent.setClass(this.activity, verifyBoxClass);
    		this.activity.startActivityForResult(verifyBoxIntent, requestCode);
    		
    		result = true;
    	} 
    	
    	return result;
    }
}
