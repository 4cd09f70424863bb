/*
 * Stores and checks app-lock credentials as hashed bytes in key files, and records which kind is
 * active in a preferences int. A pattern becomes one byte per cell and is hashed with SHA-1; a
 * password is hashed through HashUtils. Saving either credential rewrites its file and then sets
 * the mode to that kind, so the mode follows the last save, even a clear. A credential counts as
 * set only when its file opens and holds at least one byte, which is how clearing by truncation
 * unsets it.
 */
package cn.belrotor.launcher2.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import cn.belrotor.launcher2.LauncherApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class LockPatternUtils {
    private static ContentResolver contentResolver = null;
    
    private static SharedPreferences prefs = null;
    
    private static Context appContext = null;
    
    private String passwordFilePath, patternFilePath;
    
    private String lockModeKey, lockDir;
    
    public LockPatternUtils(Context context, final String appkey, final String lockmode) {
		// The context, resolver and preferences are static and filled only by the first instance,
		// or again once one of them is null. Every later instance shares them whatever context it
		// is given.
		if( (appContext == null) || (contentResolver == null) || (prefs == null) ) {
			appContext = context;
			contentResolver = context.getContentResolver();
			
			prefs = appContext.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
		}
		
		// 密钥保存目录
    	lockDir = LauncherApplication.getStoragePaths().getPathForType(3);
    	
		// A null or empty app key selects the shared default file names; otherwise the key
		// prefixes both names, giving each app its own credential files.
		if( (appkey != null) && !appkey.equals("") ) {
			this.patternFilePath = lockDir + appkey +"_gestrue.key";
	    	this.passwordFilePath = lockDir + appkey +"_number.key";
		} else {
			this.patternFilePath = lockDir + "gestrue.key";
	    	this.passwordFilePath = lockDir + "number.key";
		}
		
		if( (lockmode != null) && !lockmode.equals("") ) {
			this.lockModeKey = lockmode;
		} else {
			this.lockModeKey = "applock_mode";
		}

		// 确保密钥保存目录存在
		File file = new File(lockDir);
		if( !file.exists() ) {
			try {
				if( !file.mkdirs() ) {
					Logger.error("LauncherLockPatternUtils", "create folder " + lockDir + " failed");
				}
			} catch (SecurityException e) {
				Logger.error("LauncherLockPatternUtils", "create folder " + lockDir + " failed: " + e.toString());
			}
		}
    }

    
    public static boolean isExternalStorageMounted() {
    	String state = Environment.getExternalStorageState();
    	
    	if( (state != null) && state.equals(Environment.MEDIA_MOUNTED) ) {
    		return true;
    	}
    	
    	return false;
    }
    
    public String getLockModeKey() {
    	return this.lockModeKey;
    }
    
    public int getLockMode() {
    	int mode = 0;
    	
    	try {
    		// Defaults to 0, the pattern mode, when the key is missing or the stored value cannot
    		// be read as an int.
    		mode = prefs.getInt(lockModeKey, 0);
    	} catch(Exception e) {
    		e.printStackTrace();
    		Logger.error("LauncherLockPatternUtils", "get lock mode perfereces error");
    	}
    	
    	return mode;
    }
    
    // 没有可读取的图案密码时返回true
    public boolean checkPattern(List pattern) {
    	boolean result = true;
		RandomAccessFile raf;
		
		try {
			raf = new RandomAccessFile(patternFilePath, "r");
			
	    	byte[] buffer = new byte[(int)raf.length()];
			int size = raf.read(buffer, 0, buffer.length);
			raf.close();
			
			// A file with content must equal patternToHash of the drawn pattern byte for byte.
			if( size > 0 ) {
				result = Arrays.equals(buffer, patternToHash(pattern));
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
		return result;
    }
    
    public boolean checkPassword( String password ) {
    	boolean result = false;
    	
    	try {
    		RandomAccessFile raf = new RandomAccessFile(passwordFilePath, "r");
    		
	    	byte[] buffer = new byte[(int)raf.length()];
			int size = raf.read(buffer, 0, buffer.length);
			raf.close();
			
			// Unlike checkPattern, a missing, empty or unreadable password file gives false, so an
			// unset password never verifies.
			if( size > 0 ) {
				Logger.debug("LauncherLockPatternUtils", "checkPassword");
				
				result = Arrays.equals(buffer, hashPassword(password) );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return result;
    }

    // 判断应用锁图案密码是否已设置
    public boolean hasPattern() {
    	return fileExists(this.patternFilePath);
    }

    // 判断应用锁数字密码是否已设置
    public boolean hasPassword() {
    	return fileExists(this.passwordFilePath);
    }
    
    public boolean clearCredential( int mode ) {
    	// Any mode other than 0 clears the password. Clearing goes through the save path, so it
    	// also sets the lock mode to the cleared kind.
    	if( mode == 0 ) {
    		return savePattern(null);
    	} else {
    		return savePassword(null);
    	}
    }
    
    // 保存图案密码
    public boolean savePattern( List pattern ) {
    	boolean result = false;
    	byte[] buffer = patternToHash(pattern);
    	RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(patternFilePath, "rw");
	    	// Mode rw creates the file if needed. A null pattern truncates it to zero length,
	    	// which hasPattern then reports as unset.
	    	if( pattern == null ) {
	    		raf.setLength(0);
	    	} else {
	    		raf.write(buffer, 0, buffer.length);
	    	}
			raf.close();
			
			// Returns true only when both the file write and the mode save succeed; an I/O failure
			// skips the mode save.
			result = saveLockMode(0);
		} catch (FileNotFoundException e) {
			Logger.error("LauncherLockPatternUtils", "Unable to save lock pattern to " + patternFilePath);
		} catch (IOException e) {
			Logger.error("LauncherLockPatternUtils", "Unable to save lock pattern to " + patternFilePath);
		}
		
		return result;
    }
    
    // 保存数字密码
    public boolean savePassword( String password ) {
    	boolean result = false;
    	byte[] buffer = hashPassword(password);
    	RandomAccessFile raf;
    	
		try {
			raf = new RandomAccessFile(passwordFilePath, "rw");
	    	if( password == null ) {
	    		raf.setLength(0);
	    	} else {
	    		raf.write(buffer, 0, buffer.length);
	    	}
			raf.close();
			
			result = saveLockMode(1);
		} catch (FileNotFoundException e) {
			Logger.error("LauncherLockPatternUtils", "Unable to save lock pattern to " + passwordFilePath);
		} catch (IOException e) {
			Logger.error("LauncherLockPatternUtils", "Unable to save lock pattern to " + passwordFilePath);
		}
		
		return result;
    }
    
    public byte[] hashPassword( String password ) {
    	byte[] buffer = null;
    	
    	if( password != null ) {
    		try {
    			// The hash string is turned into bytes with the platform default charset, matching
    			// how checkPassword builds its comparison. Any exception leaves null.
    			buffer = HashUtils.hash(password).getBytes();
    		} catch (Exception e) {
    			e.printStackTrace();
    			Logger.error("LauncherLockPatternUtils", "password hashed error");
    		}
    		
    		Logger.debug("LauncherLockPatternUtils", "passwordToHash");
    	}
    	
    	return buffer;
    }
    
    public boolean isTactileFeedbackEnabled() {
    	return getSecureFlag("lock_pattern_tactile_feedback_enabled");
    }
    
    public long getLockoutDeadline() {
    	long deadline = getSecureLong("lockscreen.lockoutattemptdeadline", 0L);
    	long now = SystemClock.elapsedRealtime();
    	// Only a deadline within the next 30 seconds counts. For example, with now at 100,000 ms a
    	// stored 120,000 is returned, while 90,000 or 140,000 gives 0.
    	if (deadline < now || deadline > (now + (30 * 1000))) {
    		return 0L;
    	}

    	return deadline;
    }
    
    private static boolean fileExists(String path) {
    	boolean result = false;
    	RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(path, "r");
			// Reading one byte makes an empty file fail with an end-of-file IOException, so an
			// existing but truncated file counts as absent.
			raf.readByte();
			raf.close();
			
			result = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
		return result;
    }
    
    private static byte[] patternToHash(List pattern) {
        if (pattern == null) {
            return null;
        }

        final int patternSize = pattern.size();
        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
        	PatternCell cell = (PatternCell) pattern.get(i);
            // Cells map row by row onto a 3-by-3 grid numbered 0 to 8, so row 1, column 2 gives 2
            // + 1 × 3 = 5. If SHA-1 is unavailable, the raw cell bytes are returned unhashed.
            res[i] = (byte) (cell.getColumn() + (cell.getRow() * 3));
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return md.digest(res);
        } catch (NoSuchAlgorithmException nsa) {
            return res;
        }
    }

    private boolean saveLockMode( int mode ) {
    	boolean result = false;
    	
    	// 无效的锁模式按图案模式保存
    	if( (mode < 0) || (mode > 1) ) {
    		mode = 0;
    	}
    	
    	try {
    		prefs.edit().putInt(lockModeKey, mode).commit();
    		
    		result = true;
    	} catch(Exception e) {
    		e.printStackTrace();
    		Logger.error("LauncherLockPatternUtils", "save app lock mode error");
    	}
    	
    	return result;
    }
    
    private long getSecureLong(String systemSettingKey, long def) {
        return Settings.Secure.getLong(contentResolver, systemSettingKey, def);
    }
    
    private boolean getSecureFlag(String systemSettingKey) {
        // Only a stored value of exactly 1 is true; a missing setting reads as 0.
        return 1 == Settings.Secure.getInt(contentResolver, systemSettingKey, 0);
    }
}
