/*
 * Opens the details URL of the note at the stored index with an ACTION_VIEW intent, then sets the
 * manager's canShowDialog flag back to true.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.List;

class DetailClickListener implements View.OnClickListener {
    final NoticeManager manager;
    final int index;
    final List notes;
    final Context context;
	DetailClickListener(NoticeManager manager,List notes,int index,Context context) {
        this.manager = manager;
        this.notes = notes;
        this.index = index;
        this.context = context;
	}

	@Override
	public void onClick(View v) {
		// The note is looked up at click time, so the list must still hold an item at index.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((NoteItem) notes.get(index)).getDetailsUrl()));
		context.startActivity(intent);
		manager.canShowDialog = true;
	}
}
