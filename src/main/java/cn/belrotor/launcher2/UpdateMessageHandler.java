package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

import cn.belrotor.launcher2.util.SettingsPrefs;

/**
 * For message 1, obj is a config code string. Codes 3 and 1 set "done once" flags, and codes 1 and
 * 2 reload config.
 */
class UpdateMessageHandler implements Handler.Callback {

    UpdateMessageHandler(LauncherApplication app) {
        this.app = app;
    }
    
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String xml_config = (String) msg.obj;
                if("3".equals(xml_config)) { 
                    SettingsPrefs.getInstance(app).putBoolean("UAInitialUpdated", true);
                } else if("1".equals(xml_config)) {
                    SettingsPrefs.getInstance(app).putBoolean("IMHInitialUpdated", true);
                    app.onConfigUpdated();
                } else if("2".equals(xml_config)) {
                    app.onConfigUpdated();
                } else if("4".equals(xml_config)) {

                }
                break;
        }
        // Returning false lets the handler's own handleMessage run as well.
        return false;
    }
    
    final LauncherApplication app;
    
}
