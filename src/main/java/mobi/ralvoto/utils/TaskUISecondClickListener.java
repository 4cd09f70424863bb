/*
 * Records a click on the dialog's second button by setting the flag on TaskUI; the real action
 * runs later.
 */
package mobi.ralvoto.utils;

import android.view.View;

class TaskUISecondClickListener
implements View.OnClickListener{

@Override
public void onClick(View v) {
	taskUI.secondClicked = true;
}
final TaskUI taskUI;

TaskUISecondClickListener(TaskUI taskUI) {
	super();
	this.taskUI = taskUI;
}

}
