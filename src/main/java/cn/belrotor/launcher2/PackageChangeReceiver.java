package cn.belrotor.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns package broadcasts into the model's package operations: 1 add, 2 update, 3 remove and 4
 * unavailable.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final LauncherModel model = LauncherModel.instance;
        final String action = intent.getAction();
        if (model == null || action == null) {
            return;
        }
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        int op = 0;
        String[] packages;
        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            op = Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action) ? 1 : 4;
        } else {
            if (intent.getData() == null) {
                return;
            }
            packages = new String[] {intent.getData().getSchemeSpecificPart()};
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = 2;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // a replaced package is updated by the PACKAGE_ADDED that follows
                op = replacing ? 0 : 3;
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                op = replacing ? 2 : 1;
            }
        }
        if (op != 0) {
            model.enqueuePackageChange(op, packages);
        }
    }
}
