/*
 * Records a click on the dialog's first button by setting the flag on TaskUI; the real action runs
 * later.
 */
package mobi.ralvoto.utils;

import android.view.View;

class TaskUIFirstClickListener
implements View.OnClickListener{

@Override
public void onClick(View v) {
	taskUI.firstClicked = true;
}
final TaskUI taskUI;

TaskUIFirstClickListener(TaskUI taskUI) {
	super();
	this.taskUI = taskUI;
}

}
