/*
 * Finishes the TaskUI activity when its dialog is dismissed, which leads onDestroy to act on the
 * recorded clicks.
 */
package mobi.ralvoto.utils;

import android.content.DialogInterface;

class TaskUIDismissListener
implements DialogInterface.OnDismissListener{

@Override
public void onDismiss(DialogInterface dialog) {
	taskUI.finish();
}
final TaskUI taskUI;

TaskUIDismissListener(TaskUI taskUI) {
	super();
	this.taskUI = taskUI;
}

}
