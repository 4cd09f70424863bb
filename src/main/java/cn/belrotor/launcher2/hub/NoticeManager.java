/*
 * Thin layer over NoteDatabase for loading, saving, trimming and marking notes, plus showing an
 * unread note in a dialog. The canShowDialog flag is shared with the dialog's button listeners,
 * which set it back to true.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.NoteObserver;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher6i.R;

public class NoticeManager {

	/**
	 * Row limit passed to trimNotes. PushMsgHandler also compares the loaded list size against it.
	 */
	public static int maxNotes = 20;
	private NoteDatabase database;
	private Context context;
	private NoteObserver observer;
	boolean canShowDialog;

	public NoticeManager(Context context) {
		database = new NoteDatabase(context);
		this.context = context;		
	}

	public List loadNotes(Context context, int type) {
		List notices = database.loadNotes(type);
        // An empty result becomes null, so callers must check for null rather than for size zero.
        if (notices.size() == 0) return null;
        return notices;

	}

	@SuppressWarnings("unchecked")
	public void saveNotes(ArrayList list) {
		// A null or empty list returns before any insert or change notification.
		if (list==null||list.size() == 0)
			return;
		else
			observer=new NoteObserver(context, null);
			database.insertNotes(list);
			// The observer is told of the change only after the rows are inserted.
			observer.onChange(true);
			
	}

	@SuppressWarnings("rawtypes")
	public List loadUnreadNotes(String locale) {
		return database.loadUnreadNotes();
	}

	public String latestId() {
		return database.maxId();
	}

	public Boolean trimNotes() {
		return database.trimNotes(maxNotes);
	}
	
	public Boolean markRead(String id) {
		return database.markRead( id);
	}
	
	public void showUnreadDialog(@SuppressWarnings("rawtypes") List unreadNotes,Context acontext) {
		canShowDialog = true;
		
		if (unreadNotes.size() == 0)
			return;
		else {
			for (int i = 0; i < unreadNotes.size(); i++) {
				// Once a dialog is shown, the flag stays false for the rest of the loop, since
				// nothing in the loop sets it back. One call therefore shows at most one dialog,
				// for the first note whose flag is "0", and that note is marked read first.
				if(canShowDialog == true){
				if (((NoteItem) unreadNotes.get(i)).getReadFlag().equals("0")) {
				    markRead(((NoteItem) unreadNotes.get(i)).getId());
					canShowDialog = false;
					IosLikeDialogBuilder builder = new IosLikeDialogBuilder(acontext);
                     builder.setTitle(((NoteItem) unreadNotes.get(i)).getTitle());

								builder.setMessage(((NoteItem) unreadNotes.get(i)).getDescription());
                     builder.setCustomHeight(180);
                     builder.setPositiveButton(R.string.notice_tag_detail, 
                        new DetailClickListener(this, unreadNotes, i,acontext));
                    builder.setNegativeButton(R.string.notice_tag_close, 
                            new CloseClickListener(this));
                     builder.show();
											
				}
			}
		}
	}

	}
}
