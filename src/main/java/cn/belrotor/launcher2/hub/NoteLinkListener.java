/*
 * Click listener for one note row. It marks the note at the captured index as read in the
 * activity's note store, then opens the note's details URL.
 */
package cn.belrotor.launcher2.hub;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class NoteLinkListener implements View.OnClickListener {
	final int index;
	final PushMsgActivity activity;

	NoteLinkListener(PushMsgActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {

		activity.noticeStore.markRead(((NoteItem) activity.notices.get(index)).getId());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((NoteItem) activity.notices.get(index)).getDetailsUrl()));
		activity.startActivity(intent);
	}
}
