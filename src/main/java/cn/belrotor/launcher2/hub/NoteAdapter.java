/*
 * Binds a list of NoteItem objects to list rows, inflating the row layout only when no view is
 * recycled and caching its child views in a ViewHolder kept as the row's tag. Each bind sets the
 * icon through an ImageLoader or a fallback drawable, colours the text by read flag, and fills
 * title and description.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.ralvoto.launcher6i.R;

public class NoteAdapter extends BaseAdapter {
    private ImageLoader loader;
    private LayoutInflater inflater;
    private List notes;
    private Context context;

    public NoteAdapter(Context context,List notes){
        this.context =context;
        this.notes = notes;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loader = new ImageLoader(context);
    }
    
    @Override
    public int getCount() {
        return this.notes.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the NoteItem, so callers index the notes
        // list themselves.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row, so the layout is inflated and its views looked
        // up once. Recycled rows take the holder back from the tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.push_msg_row, null);
            holder = new ViewHolder(this);
            holder.icon = (ImageView)convertView.findViewById(R.id.notice_image);
            holder.title = (TextView)convertView.findViewById(R.id.notice_title);
            holder.content = (TextView)convertView.findViewById(R.id.notice_content);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        
        String url = ((NoteItem) this.notes.get(position)).getIconUrl();
        // Both branches reset the icon and its tag because a recycled row still shows the previous
        // note's image. The tag records the URL the icon is now bound to.
        if (url != null) {
            holder.icon.setTag(url);
            this.loader.display(url, holder.icon);
        } else {
            holder.icon.setTag(null);
            holder.icon.setImageResource(R.drawable.hub_notification);
        }
        
        // Read flag "1" greys the text. Any other value sets black, which recycled grey rows need.
        // getReadFlag must not return null, or equals throws NullPointerException.
        if(((NoteItem) this.notes.get(position)).getReadFlag().equals("1")){
            holder.content.setTextColor(Color.GRAY);
            holder.title.setTextColor(Color.GRAY);
        }else{
            holder.content.setTextColor(Color.BLACK);
            holder.title.setTextColor(Color.BLACK);
        }
        
        holder.content.setText(((NoteItem) this.notes.get(position)).getDescription());
        holder.title.setText(((NoteItem) this.notes.get(position)).getTitle());
        holder.title.setSingleLine(true);
        return convertView;
    }
    
   
    
}
