/*
 * Caches one note row's title, content and icon views. NoteAdapter stores it as the row's tag.
 */
package cn.belrotor.launcher2.hub;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder{
    final NoteAdapter adapter;	
    TextView title;
    TextView content;
    ImageView icon;
    
    ViewHolder(NoteAdapter adapter)
    {
    	this.adapter = adapter;
    }

}
