package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.ListItemData;
import mobi.ralvoto.guide.Guide_Activity;

class AboutUsItemClickListener implements AdapterView.OnItemClickListener {
    final AboutUsActivity activity;


    AboutUsItemClickListener(final AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter's items must be ListItemData, otherwise this cast throws ClassCastException.
        String code = ((ListItemData) parent.getItemAtPosition(position)).getKey();
        if ("version".equalsIgnoreCase(code)) {
            this.activity.showVersionInfo();
        } else if ("update".equalsIgnoreCase(code)) {
            this.activity.checkForUpdate();
        } else if ("share".equalsIgnoreCase(code)) {
            this.activity.shareApp();
        } else if ("feedback".equalsIgnoreCase(code)) {
            this.activity.sendFeedback();
        } else if ("license".equalsIgnoreCase(code)) {
            this.activity.showLicense();
        } else if ("guide".equalsIgnoreCase(code)) {
            final Intent intent = new Intent(this.activity, Guide_Activity.class);
            this.activity.startActivity(intent);
        } else if ("moreApps".equalsIgnoreCase(code)) {
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");
            i.setData(Uri.parse("http://apps.example/index.php/tools/more_apps.php?" + this.activity.buildQueryString()));
            // startActivity throws ActivityNotFoundException when no app can handle the VIEW
            // intent; it is caught and logged, so the tap is simply dropped.
            try {
                this.activity.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("copyright".equalsIgnoreCase(code)) {
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");

            i.setData(Uri.parse("http://home.example"));
            // Same guard as for moreApps: a missing handler only logs the exception.
            try {
                this.activity.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
