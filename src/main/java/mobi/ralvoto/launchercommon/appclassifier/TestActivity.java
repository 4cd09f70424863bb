/*
 * Test screen that measures how many launchable apps the classifier can categorise. onCreate gets
 * the classifier singleton and starts 500 ms polling through ResultHandler. Once the classifier is
 * ready, loadApps queries every MAIN/LAUNCHER activity and looks up a category id and title for
 * each package. It fills packageCategories and foundCount, which ResultHandler and AppListAdapter
 * then read.
 */
package mobi.ralvoto.launchercommon.appclassifier;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class TestActivity extends Activity {
	List launchableApps;
	 AppClassifier classifier;
	HashMap packageCategories;
	 /**
	  * ResultHandler posts its retry and load messages back onto this same handler.
	  */
	 Handler handler = new ResultHandler(this);
	ListView appList;
	TextView statusText;
	 int foundCount = 0;
	 long startTime = 0;
	 int retryCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityLayout);
		statusText = (TextView)findViewById(ViewIds.statusTextId);
		appList = (ListView)findViewById(ViewIds.appListId);
		// Reference point for ResultHandler's ten-second limit.
		startTime = System.currentTimeMillis();
		classifier = AppClassifier.getInstance(this);
		statusText.setText("正在加载中。。。因为需要对包进行过滤所以比较慢");
		// 每500毫秒检查一次数据库是否已准备好
		handler.sendEmptyMessageDelayed(0, 500);
	}
	
	 final void loadApps() {
	        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        PackageManager manager = getPackageManager();
	        launchableApps = manager.queryIntentActivities(mainIntent, 0);
	        // The map and foundCount are reset on every call, so repeated loads do not accumulate.
	        packageCategories = new HashMap();

	        foundCount = 0;
	        for (Object object : launchableApps) {
	            ResolveInfo ri = (ResolveInfo) object;

	            // Entries with a null package name are skipped. They stay in the list but have no
	            // category entry.
	            if (ri.activityInfo.packageName != null) {
	            	long categoryId = classifier.getCategoryId(ri.activityInfo.packageName);
	            	// "Not Found" is the marker AppListAdapter colours red. For a found id, the
	            	// stored title may still be null.
	            	String category = "Not Found";
                    if (categoryId != -1) {
                    	category = classifier.getCategoryTitle(categoryId);
                        foundCount++;
                    }

                    Log.e("AppClassifierActivity", String.format("package:%s category_id:%d category:%s", ri.activityInfo.packageName,categoryId,category));
                    // Keyed by package, so several launcher activities from one package share a
                    // single entry.
                    packageCategories.put(ri.activityInfo.packageName, category);
	            }
	        }
	    }
}
