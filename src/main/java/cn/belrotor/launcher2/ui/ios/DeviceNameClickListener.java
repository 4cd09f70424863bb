/*
 * Click listener that stores a device name typed into an EditText in preferences and then
 * refreshes the displayed name.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.EditText;

class DeviceNameClickListener implements View.OnClickListener {
    
    final EditText input;
    final SearchPageSettings settings;
    DeviceNameClickListener(final SearchPageSettings settings, final EditText input) {
        this.settings = settings;
        this.input = input;
    }
    
    @Override
    public void onClick(View v) {
        if(v != null){
            final String name = input.getText().toString();
            // Only names of 1 to 8 characters are kept, so "Phone" is saved while a blank or
            // nine-character entry is ignored without feedback; commit writes the preference
            // synchronously before the refresh.
            if(name != null && name.length() <= 8 && !"".equals(name)){
                settings.deviceName = name;
                settings.prefs.edit().putString("search_page_devices_name", name).commit();
                settings.refreshDeviceName();
            }
        }
    }
}
