/*
 * Handles messages for PushMsgActivity, held through WeakHandler. Message what 0 loads and trims
 * notes and, when any exist, sends what 1, which attaches a NoteAdapter to the activity's list.
 */
package cn.belrotor.launcher2.hub;

import android.os.Message;
import android.view.View;

import cn.belrotor.launcher2.util.WeakHandler;

class PushMsgHandler extends WeakHandler {

	public PushMsgHandler(PushMsgActivity activity) {
		super(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		PushMsgActivity activity = (PushMsgActivity) onFinished();
		// When onFinished returns no activity, the message goes straight to the superclass.
		if (activity == null) {
			super.handleMessage(msg);
			return;
		}
		switch (msg.what) {

		case 0:
			activity.noticeStore = new NoticeManager(activity);
			// type 1 loads notes of every type
			activity.notices = activity.noticeStore.loadNotes(activity, 1);
			Message m = activity.handler.obtainMessage();
			// With no notes, the list is made visible and the method returns without calling
			// super.handleMessage.
			if (activity.notices == null) {
				activity.noticeList.setVisibility(View.VISIBLE);
				return;
			} else {
		        //trim notices, remove old notices
		        if(activity.notices != null && activity.notices.size() > NoticeManager.maxNotes){
		        	activity.noticeStore.trimNotes();
		        }
		        // NoticeManager.loadNotes never returns an empty list, so this branch always sends
		        // what 1.
		        if (activity.notices.size() > 0) {
		            m.what = 1;
		        } else {
		        	activity.noticeList.setVisibility(View.VISIBLE);
		        }
		        activity.handler.sendMessage(m);
			}
			break;
		case 1:
			activity.adapter = new NoteAdapter(activity,activity.notices);
			activity.noticeList.setAdapter(activity.adapter);
			break;
		
		}
		super.handleMessage(msg);
	}
}
