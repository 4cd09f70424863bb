/*
 * Shows queued DialogParams one at a time from a static list. onCreate takes the head of the queue
 * and wraps the button listeners so that a click only sets a flag. Dismissing the dialog finishes
 * the activity. onDestroy then runs the original listener for each clicked button. If no button
 * was clicked and the dialog has a custom view, the same params go back to the head of the queue
 * and the activity is relaunched. With an empty queue the activity finishes and the process exits.
 */
package mobi.ralvoto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.dialog2.DialogBuilder;
import mobi.ralvoto.dialog2.DialogParams;

public class TaskUI extends Activity {

	private static List pendingTasks = new ArrayList();

	public static void addTask(DialogParams dp) {
		synchronized (pendingTasks) {
			pendingTasks.add(dp);
		}
	}

	/**
	 * Inserts at the head, so a re-queued dialog is shown before any others waiting.
	 */
	public static void pushTask(DialogParams dp) {
		synchronized (pendingTasks) {
			pendingTasks.add(0, dp);
		}
	}

	/**
	 * Returns and removes the head, or returns null when empty. The check and the removal share
	 * one lock, so two callers cannot take the same entry.
	 */
	public static DialogParams pollTask() {
		DialogParams dp = null;
		synchronized (pendingTasks) {
			if (pendingTasks.size() > 0) {
				dp = (DialogParams) pendingTasks.get(0);
				pendingTasks.remove(0);
			}
		}
		return dp;
	}

	public static synchronized void launch(Context context) {
		final Intent i = new Intent(context, TaskUI.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		boolean processed = false;
		// The original listeners run after the dialog is gone and receive a null view.
		if (firstButtonListener != null && firstClicked == true) {
			firstButtonListener.onClick(null);
			processed = true;
		}
		if (secondButtonListener != null && secondClicked == true) {
			secondButtonListener.onClick(null);
			processed = true;
		}
		// no button was pressed: show the dialog again
		if (!processed && pendingTask != null && null != pendingTask.customView) {
			// The custom view is detached from its old parent so the next dialog can add it again,
			// since a view can have only one parent.
			ViewGroup parent = (ViewGroup) pendingTask.customView.getParent();
			if (null != parent) {
				parent.removeView(pendingTask.customView);
			}
			// The original listeners are put back so the relaunched onCreate wraps them afresh,
			// rather than wrapping the flag-setting listeners.
			pendingTask.positiveListener = firstButtonListener;
			pendingTask.negativeListener = secondButtonListener;
			pushTask(pendingTask);
			launch(getApplicationContext());
		}
	}

	private final DialogInterface.OnDismissListener dismissListener = new TaskUIDismissListener(this);

	boolean firstClicked = false;
	private final View.OnClickListener firstClickListener = new TaskUIFirstClickListener(this);
	boolean secondClicked = false;
	private final View.OnClickListener secondClickListener = new TaskUISecondClickListener(this);

	private View.OnClickListener firstButtonListener = null;
	private View.OnClickListener secondButtonListener = null;
	private DialogParams pendingTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pendingTask = pollTask();
		final DialogParams dp = pendingTask;
		if (null != dp) {
			DialogBuilder d = new DialogBuilder(this);
			// Each original listener is kept in a field and replaced by one that only records the
			// click; the real action waits for onDestroy.
			if (null != dp.positiveListener) {
				firstButtonListener = dp.positiveListener;
				dp.positiveListener = firstClickListener;
			}
			if (null != dp.negativeListener) {
				secondButtonListener = dp.negativeListener;
				dp.negativeListener = secondClickListener;
			}
			d.setParams(dp);
			d.setOnDismissListener(dismissListener);
			d.show(true);
		} else {
			// No queued dialog: the activity closes and System.exit ends the whole process.
			finish();
            moveTaskToBack(true);
			System.exit(0);
		}
	}
}
