/*
 * Binds a list of Music items to rows that show a title, a singer, a one-based number and an icon
 * that depends on each item's checked flag.
 */
package com.fenbezo.audioviewer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListViewAdapter extends ArrayAdapter<Music> {
    Activity context;
    int listitemRow;
    private final List<Music> musics;

    public ListViewAdapter(Activity context, int listitemRow,
                           List<Music> musics) {
        super(context, listitemRow, musics);
        this.context = context;
        this.listitemRow = listitemRow;
        this.musics = musics;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates the row and looks up its views only when there is no recycled row; a recycled
        // row reuses the ViewHolder stored in its tag.
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(listitemRow, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.txtViewTitle = (TextView) convertView
                    .findViewById(R.id.tv_title_song);
            viewHolder.txtViewDescription = (TextView) convertView
                    .findViewById(R.id.tv_singer);
            viewHolder.txtnumber = (TextView) convertView
                    .findViewById(R.id.tv_song_number);
            viewHolder.playing = (ImageView) convertView
                    .findViewById(R.id.imv_playing);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reads from musics, the same list given to the superclass, so each position matches what
        // getCount reports.
        Music music = musics.get(position);
        viewHolder.txtViewTitle.setText(music.getTitle());
        viewHolder.txtViewDescription.setText(music.getSinger());
        // Position 0 shows as 1.
        viewHolder.txtnumber.setText(""+(position+1));
        // Both branches set the icon, because a recycled row still holds the previous item's
        // image.
        if(music.isChecked()){
            viewHolder.playing.setImageResource(R.drawable.polygon3);
        }else{
            viewHolder.playing.setImageResource(R.drawable.shape2copy12);
        }

        return convertView;
    }

    /**
     * Holds the four looked-up views, so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        TextView txtViewTitle;
        TextView txtViewDescription;
        TextView txtnumber;
        ImageView playing;
    }
}
