package cn.belrotor.launcher2;

import android.app.ListActivity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher6i.R;

/**
 * Sets only the layout; launcherList, columnKeys and viewIds are not used by the code shown.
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
	}

}
