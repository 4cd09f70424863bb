/*
 * Click handler that opens the stored package name through RatingUtil.openUrl and, when tracking
 * is on, posts TaskHandler.MSG_TASK_FINISHED to the TaskManager singleton.
 */
package mobi.ralvoto.dialog;

import android.content.Context;
import android.view.View;

import mobi.ralvoto.rating.RatingUtil;

public class ActionClickListener implements View.OnClickListener {
	private Context context = null;
	private String packageName = null;
	private boolean trackStats = true;

	public ActionClickListener(Context ctx, String packageName, boolean track) {
		// Stores the application context, which both RatingUtil.openUrl and
		// TaskManager.getInstance receive on click.
		this.context = ctx.getApplicationContext();
		this.packageName = packageName;
		this.trackStats = track;
	}
	
	@Override
	public void onClick(View v) {
		if (context != null || packageName != null) {
			RatingUtil.openUrl(context, packageName);

			if(trackStats){
				TaskManager.getInstance(context).sendMessage(TaskHandler.MSG_TASK_FINISHED, 0, 0);
			}
		}
	}

}
