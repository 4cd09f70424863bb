/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it broadcasts
 * a crash action, may toast the cause, writes version, Build fields and the stack trace to a
 * private crash-<millis>.cr properties file, then schedules an activity through AlarmManager and
 * kills the process. readCrashLogs later joins those files into one report and deletes them. init
 * must run before any crash, since the crash path uses the context it stores.
 */
package cn.belrotor.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import cn.belrotor.launcher2.ExceptionActivity;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

public class CrashHandler implements UncaughtExceptionHandler {

    public static final String TAG = CrashHandler.class.getName();

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static CrashHandler instance;

    /**
     * Set by init; CrashRestartThread also reads it to show its toast.
     */
    Context context;

    /**
     * Handler that was installed before init, kept so crashes can be passed on to it.
     */
    private UncaughtExceptionHandler defaultHandler;

    /**
     * Never cleared, so device fields and version stay and are written into every crash file this
     * process saves.
     */
    private Properties crashInfo = new Properties();

    private final boolean enabled;

    private CrashHandler() {
        enabled = true;
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The previous handler runs only when handleException reports the crash as not handled.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Order matters: the broadcast and toast thread start first, the file is written next, and
     * restartApp comes last because it kills the process.
     */
    private boolean handleException(final Throwable ex) {
        if (ex != null) {
            ex.printStackTrace();
            final int exceptionAction = LauncherApplication.getExceptionAction();
            Intent intent = new Intent();
            intent.setAction(Launcher.ACTION_APP_CRASHED);
            context.sendBroadcast(intent);
            if (exceptionAction == 3) {
                final String cause = ex.getLocalizedMessage();
                Thread tip = new CrashRestartThread(this, cause);
                tip.start();
            }
            collectDeviceInfo(context);
            saveCrashInfo(ex);
            if (exceptionAction == 3) {
                // give the toast time to show before the process is killed
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex2) {

                }
            }
            restartApp(exceptionAction);
        }
        // Returns true for any input, null included, so uncaughtException never forwards to the
        // previous handler.
        return true;
    }

    /**
     * Stores the app version and, through reflection, every field declared on Build, keyed by
     * field name with its string form as the value.
     */
    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // Properties rejects null values, so a missing versionName is stored as "not set".
                String versionName = pi.versionName == null ? "not set" : pi.versionName;
                String versionCode = String.valueOf(pi.versionCode);
                crashInfo.put("versionName", versionName);
                crashInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
         }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Properties is a Hashtable, so a null field value makes put throw
                // NullPointerException; the empty catch then skips that field.
                crashInfo.put(field.getName(), field.get(null) == null ? null
                        : field.get(null).toString());

            } catch (Exception e) { }
        }
    }

    private String saveCrashInfo(Throwable ex) {
        String fileName = null;
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        // ex's own trace already lists its causes; the loop then prints each cause's trace again
        // on its own.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = info.toString();

        printWriter.close();
        crashInfo.put("STACK_TRACE", result);
        crashInfo.put("Builder", LauncherApplication.builder);
        crashInfo.put("BuidleTime", LauncherApplication.buildTime);
        try {
            long timestamp = System.currentTimeMillis();
            // The .cr suffix is what CrashLogFilter matches; on any write failure the method
            // returns null.
            fileName = "crash-" + timestamp + ".cr";
            FileOutputStream trace = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            crashInfo.store(trace, "");
            trace.flush();
            trace.close();
        } catch (Exception e) {
            fileName = null;
        }
        return fileName;
    }

    private String[] listCrashFiles(Context context) {
        // list returns null if the directory can't be read; readCrashLogs checks for that.
        return context.getFilesDir().list(new CrashLogFilter(this));
    }

    private void writeProperties(Properties properties, PrintWriter output) {
        for(Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {
            String k = (String)e.nextElement();
            output.print(k);
            output.print('=');
            String o = (String)properties.get(k);
            // A key with no value prints as "unknow." instead of null.
            output.println(o==null ? "unknow." : o);
        }
    }

    /**
     * Names sort as strings, and with millis of equal length that is oldest first. Each file goes
     * to callback before it is read and is deleted afterwards even if reading failed, so a second
     * call returns only newer crashes; with no files it returns an empty string.
     */
    public String readCrashLogs(Context context, CrashFileListener callback) {
        StringWriter sw = new StringWriter();
        PrintWriter writer = new PrintWriter(sw);
        Properties trace = new Properties();
        String[] crashReports = listCrashFiles(context);
        if (crashReports != null && crashReports.length > 0) {
            TreeSet<String> sortedCrashFiles = new TreeSet<String>();
            sortedCrashFiles.addAll(Arrays.asList(crashReports));
            for (String fileName : sortedCrashFiles) {
                File cr = new File(context.getFilesDir(), fileName);
                if (callback != null) {
                    callback.onCrashFile(cr);
                }
                try {
                    FileInputStream fin = new FileInputStream(cr);
                    trace.load(fin);
                    writer.println(fileName + " -----");
                    writeProperties(trace, writer);
                    // The Properties object is reused, so clearing it keeps one file's keys out of
                    // the next.
                    trace.clear();
                    writer.println( );
                    writer.println( );
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                boolean delete = cr.delete();
            }
        }
        return sw.toString();
    }

    public String getCrashLogs(Context context) {
        return readCrashLogs(context, null);
    }

    /**
     * Action 0 or 1 opens system Settings, 2 opens ExceptionActivity, any other value reopens
     * Launcher.
     */
    private void restartApp(int exceptionAction) {
        Intent intent;
        if (exceptionAction == 0 || exceptionAction == 1) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else if (exceptionAction == 2) {
            intent = new Intent(context, ExceptionActivity.class);
        } else {
            intent = new Intent(context, Launcher.class);
        }
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        intent.setFlags(flags);
        PendingIntent restartIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // The alarm fires 100 ms later, after this process is gone, so the activity starts in a
        // new process; RTC does not wake a sleeping device.
        mgr.set(AlarmManager.RTC,
                System.currentTimeMillis() + 100L, restartIntent);
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
