/*
 * Gives a plugin package a bound Service that the launcher drives through Messenger messages. On
 * each bind, prepare takes the launcher's reply Messenger from the bind Intent and reads the
 * service's manifest meta-data once. It then passes the Intent to handleIntent and returns a
 * Messenger whose PluginHandler turns control codes into the lifecycle hooks. Replies go back
 * through sendMessage, tagged with this package's name so the launcher can match them to a plugin.
 */
package mobi.ralvoto.launchercommon.plugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * 启动器插件基类
 */
public abstract class LauncherPlugin extends Service {
    
    /**
     * Loaded in prepare only while still null, so the manifest lookup runs once per service
     * instance. It stays null when the service has no meta-data or the lookup fails.
     */
    protected Bundle metaData;
    protected final Messenger messenger = new Messenger(new PluginHandler(this));
    protected Messenger clientMessenger = null;
    /**
     * Defaults to 10 and is replaced by the meta-data integer "priority" when meta-data exists.
     */
    protected int priority = 10;

    protected abstract void start();
    
    // Optional lifecycle hooks for subclasses
    protected void resume() {
    }
    
    protected void pause() {
    }
    
    protected void stop() {
    }
    
    
    protected void handleIntent(Intent intent) {}
    
    protected void handleCustomMessage(Message msg) {}
    
    /**
     * A null data becomes a new Bundle. The package name is added after setData but still reaches
     * the receiver, because the message holds this same Bundle.
     */
    protected void sendMessage(int what, int arg1, int arg2, Bundle data, Object object) {
        if (data == null) data = new Bundle();
        
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = object;
        msg.setData(data);
        
        // Identify plugin of this package
        data.putString(PluginManager.KEY_PACKAGE_NAME, getPackageName());
        
        try {
            // clientMessenger is set only in prepare. Any failure here, including a send before
            // the first bind, is dropped and the caller gets no signal.
            clientMessenger.send(msg);
        } catch (Exception e) {
            // Won't attempt to handle any exceptions
            // that will occur when sending the message
        }
    }
    
    public void sendMessage(int what, Bundle data) throws RemoteException {
        sendMessage(what, 0, 0, data, null);
    }
    
    private void prepare(Intent intent) {
        // The bind Intent must carry a Messenger extra under KEY_CLIENT_FIELD, as
        // PluginManager.bindPlugin puts it. It is overwritten on every bind.
        clientMessenger = (Messenger)intent.getExtras().get(PluginManager.KEY_CLIENT_FIELD);
        if (metaData == null) {
            PackageManager mgr = getPackageManager();
            ComponentName cmp = new ComponentName(this, this.getClass());
            try {
                ServiceInfo info = mgr.getServiceInfo(cmp, PackageManager.GET_META_DATA);
                metaData = info.metaData;
                if (metaData != null) priority = metaData.getInt("priority", 10);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        handleIntent(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("LauncherPlugin", "onBind");
        prepare(intent);
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("LauncherPlugin", "onUnbind");
        return super.onUnbind(intent);
    }
	
	/**
	 * A plain startService, such as the timed start in PluginManager, only reaches handleIntent
	 * and does not capture a client messenger.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		this.handleIntent(intent);
	}
	
}
