/*
 * Works on the launcher side to find plugin services, bind to them and send them control messages.
 * It keeps one PluginInfo per package in a static map. Discovery asks PackageManager for services
 * matching INTENT_ACTION plus INTENT_CATEGORY. Every bind, unbind and send resolves its action
 * again against installed services, then looks each package up in the map. As a result, only
 * packages registered by loadPlugins or addPlugin can be addressed. Replies return through
 * ResponseHandler, which maps the sender's package to the action it was bound under.
 */
package mobi.ralvoto.launchercommon.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 插件管理者
 */
public class PluginManager {
    private static final String INTENT_ACTION = "mobi.ralvoto.launchercommon.intent.action.plugin.PLUGIN";
    public static final String INTENT_CATEGORY = "mobi.ralvoto.launchercommon.intent.category.PLUGIN";
    public static final String KEY_CLIENT_FIELD = "plugin.client";
    public static final String KEY_PACKAGE_NAME = "plugin.package";
    
    /**
     * PluginHandler maps codes 1 to 4 to hooks. Code 5 is checked by bindPlugin as a priority
     * meaning start, wait and stop before binding.
     */
    public static final int PLUGIN_START = 1;
    public static final int PLUGIN_PAUSE = 2;
    public static final int PLUGIN_RESUME = 3;
    public static final int PLUGIN_STOP = 4;
    public static final int PLUGIN_TIMED_START = 5;
    
    private static PluginManager instance = null;
    
    /**
     * The context matters only on the first call. Later calls return the existing instance.
     */
    public static PluginManager getInstance(Context context) {
        if (instance == null) instance = new PluginManager(context);
        return instance;
    }
    
    /**
     * The map is cleared only if the given context equals the stored application context. The
     * instance is dropped either way, so the next getInstance rebuilds everything.
     */
    public static void release(Context context) {
    	if(instance != null){
    		if(instance.context != null && instance.context.equals(context)){
    			if(plugins != null)
    				plugins.clear();
    		}
    		
    		instance=null;
    	}
    }
    
    private PluginManager(Context context) {
        init(context);
    }
    
    private Context context;
    private PluginResponseListener responseListener;
    PluginConnectionListener connectionListener;
    private Messenger responseMessenger;
    
    /**
     * Maps package name to PluginInfo and is shared with PluginConnection and ResponseHandler.
     * init replaces it, so a new instance starts empty.
     */
    static HashMap plugins = null;
    
    private void init(Context context) {
        this.context = context.getApplicationContext();
        plugins = new HashMap();
        loadPlugins();
    }
    
    /**
     * Rebuilds every entry from scratch, so the bind and connection state of existing PluginInfo
     * objects is lost.
     */
    public void loadPlugins() {
        plugins.clear();
        PackageManager mgr = context.getPackageManager();
        Intent intent = new Intent(INTENT_ACTION);
        intent.addCategory(INTENT_CATEGORY);
        List<ResolveInfo> list = mgr.queryIntentServices(intent, PackageManager.GET_META_DATA);
        registerServices(list, plugins);
        Log.i("PluginManager", "Loaded plugins number: " + plugins.size());
    }
    
    public void setResponseListener(PluginResponseListener listener) {
        this.responseListener = listener;
    }
    
    /**
     * The reply Messenger is created on the first call and reused. A later setResponseListener
     * does not reach it.
     */
    public boolean bindPlugin(String action, boolean rebind, int priority, String flag) {
        if (responseListener == null)
            throw new RuntimeException("You havn't set plugin response handler yet!");
        if (responseMessenger == null) responseMessenger = new Messenger(new ResponseHandler(responseListener));
        return bindPlugin(action, rebind, responseMessenger, priority, flag);
    }
    
    /**
     * Returns true only for packages whose PluginInfo already has a messenger from an earlier
     * connection. A first bind returns false, and the connection arrives later in
     * PluginConnection.
     */
    public boolean bindPlugin(String action, boolean rebind, Messenger messenger, int priority, String flag) {
        PackageManager mgr = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.addCategory(INTENT_CATEGORY);
        List<ResolveInfo> list = mgr.queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (list.size() == 0) Log.e("PluginManager", "Try to bind uninstalled plugin: " + action);
        boolean ok = false;
        for (ResolveInfo info : list) {
            String pkg = info.serviceInfo.packageName;
            PluginInfo p = (PluginInfo)plugins.get(pkg);
            if (p == null) {
                Log.e("PluginManager", "Try to bind unknown plugin: " + pkg);
                continue;
            }
            p.clientMessenger = messenger;
            p.action = action;
            // A new connection replaces the stored one on every call, and unbindPlugin unbinds
            // only the latest.
            p.connection = new PluginConnection(this, priority);
            p.rebind = rebind;
            p.bound = true;
            Intent it = new Intent();
            // The Intent names only the package, so bindService resolves a service within that
            // package.
            it.setPackage(p.packageName);
            it.putExtra(KEY_CLIENT_FIELD, p.clientMessenger);
            it.putExtra("plugin.flag", flag);
            // For priority 5 the service is started, the calling thread sleeps 3000 ms, and the
            // service is stopped before the normal bind below.
            if(PluginManager.PLUGIN_TIMED_START==priority){
            	context.startService(it);
            	try {
					Thread.sleep(3000);
	            	context.stopService(it);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            context.bindService(it, p.connection, Context.BIND_AUTO_CREATE);
            Log.d("PluginManager","PluginInfo: " +  action+", "+p.rebind +","+p.messenger );
            // The messenger is non-null only if an earlier connection was not cleared by
            // onServiceDisconnected, so the plugin counts as connected at once.
            if (p.messenger != null) {
                Log.i("PluginManager", "Re-bind plugin: " + pkg);
                p.connected = true;
                p.bound = false;
                if (p.rebind) {
                }
                Log.i("PluginManager", "Plugin bound: " + pkg);
                ok = true;
            }
        }
        return ok;
    }
    
    /**
     * Acts only on connected plugins. The priority is sent first as what; for example, 4 makes the
     * plugin call stop(). The listener is notified here because an explicit unbindService does not
     * trigger onServiceDisconnected.
     */
    public boolean unbindPlugin(String action, int priority) throws RemoteException {
        PackageManager mgr = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.addCategory(INTENT_CATEGORY);
        List<ResolveInfo> list = mgr.queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (list.size() == 0) Log.e("PluginManager", "Try to unbind uninstalled plugin: " + action);
        boolean ok = false;
        for (ResolveInfo info : list) {
            String pkg = info.serviceInfo.packageName;
            PluginInfo p = (PluginInfo)plugins.get(pkg);
            if (p == null) {
                Log.e("PluginManager", "Try to unbind unknown plugin: " + pkg);
                continue;
            }
            if (p.connected) {
                sendWhatChecked(action, priority);
                try {
                    context.unbindService(p.connection);
                } catch (IllegalArgumentException e) {
                    // The service may already have been unbound
                    e.printStackTrace();
                }
                // The messenger stays set, so a later bindPlugin reports success immediately.
                p.connected = false;
                p.bound = false;
                ok = true;
                if (connectionListener != null) connectionListener.onPluginDisconnected(p.action);
                Log.i("PluginManager", "Plugin unbound: " + pkg);
            }
        }
        return ok;
    }
    
    public boolean sendWhat(String action, int what) throws RemoteException {
        Message msg = Message.obtain();
        msg.what = what;
        return sendMessage(action, msg);
    }
    
    /**
     * Same as sendWhat, except it returns false without sending if Message.obtain gives null.
     */
    public boolean sendWhatChecked(String action, int what) throws RemoteException {
        Message msg = Message.obtain();
        boolean ok = false;
        if (msg != null) {
            msg.what = what;
            ok = sendMessage(action, msg);
        }
        return ok;
    }
    
    /**
     * The same Message goes to every connected package matching the action. Returns true if at
     * least one received it. A RemoteException stops the loop and propagates.
     */
    public boolean sendMessage(String action, Message msg) throws RemoteException {
        PackageManager mgr = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.addCategory(INTENT_CATEGORY);
        List<ResolveInfo> list = mgr.queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (list.size() == 0) Log.e("PluginManager", "Try to control uninstalled plugin: " + action);
        boolean ok = false;
        for (ResolveInfo info : list) {
            String pkg = info.serviceInfo.packageName;
            PluginInfo p = (PluginInfo)plugins.get(pkg);
            if (p == null) {
                Log.e("PluginManager", "Try to control unknown plugin: " + pkg);
                continue;
            }
            if (p.connected) {
                p.messenger.send(msg);
                ok = true;
            }
        }
        return ok;
    }
    
    /**
     * Adds or replaces entries for one package without clearing others. A replaced entry loses its
     * state.
     */
    public boolean addPlugin(String packageName) {
        Log.i("PluginManager", "Try to add plugin " + packageName);
        boolean ok = false;
        List list = queryPlugins(packageName);
        if (list.size() > 0) {
            registerServices(list, plugins);
            ok = true;
            Log.i("PluginManager", "Plugin " + packageName + " added.");
        }
        return ok;
    }
    
    public List queryPlugins(String packageName) {
        PackageManager mgr = context.getPackageManager();
        Intent intent = new Intent(INTENT_ACTION);
        intent.setPackage(packageName);
        intent.addCategory(INTENT_CATEGORY);
        return mgr.queryIntentServices(intent, PackageManager.GET_META_DATA);
    }
    
    /**
     * Priority comes from meta-data "priority", defaulting to 10. Entries are keyed by package, so
     * when one package has several services the last one wins.
     */
    private void registerServices(List list, HashMap plugins) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ResolveInfo info = (ResolveInfo)it.next();
            Bundle bundle = info.serviceInfo.metaData;
            int priority = 10;
            if (bundle != null) priority = bundle.getInt("priority", 10);
            PluginInfo p = new PluginInfo(this, info.serviceInfo.packageName, priority);
            plugins.put(p.packageName, p);
        }
    }

}
