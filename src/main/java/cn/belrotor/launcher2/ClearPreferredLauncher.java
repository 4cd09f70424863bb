package cn.belrotor.launcher2;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ralvoto.launcher6i.R;

/**
 * Lists the home apps, the default one checked. A tap on the default one clears it: the
 * launcher's own default here, after which the system asks which launcher to use; another app's
 * default on that app's details page.
 */
public class ClearPreferredLauncher extends ListActivity {
    private List launcherList = new ArrayList();

    /**
     * columnKeys and viewIds are paired by index, so both arrays must keep the same length and
     * order.
     */
    private String[] columnKeys = new String[]{"icon","label","default","pkgname","clssname"};
    private int[] viewIds = new int[]{R.id.launcher_icon,R.id.launcher_label,R.id.launcher_perferred,R.id.launcher_pkgname,R.id.launcher_clssname};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_preferred_launcher);
		launcherList = LauncherChooserHelper.getLaunchers(this);
		setListAdapter(new SimpleAdapter(this, launcherList, R.layout.clear_preferred_launcher_item, columnKeys, viewIds));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map row = (Map) launcherList.get(position);
		if (!Boolean.TRUE.equals(row.get("default"))) {
			return;
		}
		String pkg = (String) row.get("pkgname");
		if (getPackageName().equals(pkg)) {
			getPackageManager().clearPackagePreferredActivities(pkg);
			startActivity(LauncherChooserHelper.homeIntent());
		} else {
			startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null)));
		}
		setResult(RESULT_OK);
		finish();
	}

}
