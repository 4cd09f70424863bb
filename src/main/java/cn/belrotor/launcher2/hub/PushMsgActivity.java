/*
 * Lists push notices and reacts to taps on them. Each onStart sends message 0 to its
 * PushMsgHandler. A tapped notice turns grey, then either opens a dialog or is marked read and
 * opened in a viewer. The back button finishes the activity, and onDestroy clears any pending
 * tasks.
 */
package cn.belrotor.launcher2.hub;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeDialog;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher6i.R;

/**
 * 代表推送消息处理界面
 */
public class PushMsgActivity extends MultiLanguageBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * A new NoticeManager is made on every item tap before it is used.
     */
    NoticeManager noticeStore;

    ListView noticeList;

    /** 通知列表 */
    List notices;

    private TextView titleView;

    private TextView emptyView;

    NoteAdapter adapter;

    /**
     * A PushMsgHandler bound to this activity; onStart sends it a message with what 0 each time
     * the screen starts.
     */
    final Handler handler = new PushMsgHandler(this);


    private Button leftButton;

    /**
     * Holds SortableItem entries. cancelTasks clears each one and then drops the list.
     */
    private ArrayList pendingTasks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_msg_activity);
        titleView = (TextView) this.findViewById(R.id.title);
        noticeList = (ListView) this.findViewById(R.id.notice_listviews);
        emptyView = (TextView) this.findViewById(R.id.no_notice);
        leftButton = (Button) this.findViewById(R.id.buttonLeft);

        titleView.setText(this.getString(R.string.menu_notifications));
        emptyView.setText(this.getString(R.string.menu_notifications_novalues));

        leftButton.setOnClickListener(this);
        noticeList.setOnItemClickListener(this);
    }

    
	/**
	 * Clears every pending task and sets the list to null, so a second call does nothing.
	 */
	private void cancelTasks() {
		if (pendingTasks != null) {
			for (SortableItem task : (ArrayList<SortableItem>) this.pendingTasks) {
				task.clear();
			}
			pendingTasks.clear();
			pendingTasks = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTasks();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonLeft:
                PushMsgActivity.this.finish();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setBarColor(getResources().getColor(R.color.black));
    }    
    
    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, including returns from the detail page or browser.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        TextView title = (TextView) view.findViewById(R.id.notice_title);
        TextView content = (TextView) view.findViewById(R.id.notice_content);
        // Turning the row grey marks it as seen on screen, whichever branch follows.
        title.setTextColor(Color.GRAY);
        content.setTextColor(Color.GRAY);
        noticeStore = new NoticeManager(this);
        // POPUP notices open a dialog and are not marked read here. All other types are marked
        // read and their details URL is opened with ACTION_VIEW.
        if ("POPUP".equals(((NoteItem) notices.get(position)).getType())) {
            showNoticeDialog(position);
        } else {
            noticeStore.markRead(((NoteItem) notices.get(position)).getId());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((NoteItem) notices
                    .get(position)).getDetailsUrl()));
            startActivity(intent);
        }
    }

    private void showNoticeDialog(final int position) {
        IosLikeDialogBuilder ib = new IosLikeDialogBuilder(this);
        ib.setTitle(((NoteItem) notices.get(position)).getTitle());
        ib.setMessage(((NoteItem) notices.get(position)).getDescription());
        ib.setCustomHeight(150);
        // The detail button listener gets the position, so it can read the same notice from the
        // list.
        ib.setPositiveButton(R.string.notice_tag_detail, new NoteLinkListener(this, position));
        ib.setNegativeButton(R.string.notice_tag_close, new EmptyClickListener(this));
        ib.show();
        // The dialog is fetched from the builder's static current dialog right after show. It is
        // made non-cancelable, so only its two buttons close it.
        IosLikeDialog mSIosLikeDialog = (IosLikeDialog) IosLikeDialogBuilder
                .getCurrentDialog();
        mSIosLikeDialog.setNonCancelable(true);
    }
}
