/*
 * Shows a list of VideoBeans as a grid of square cells sized from the screen width, each with its
 * thumbnail and mm:ss length, and turns a tap into a local broadcast carrying the video's path.
 * getView reuses recycled cells through a ViewHolder and rebinds both the content and the click
 * listener for the current position.
 */
package com.caldadex.video_tools;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Square cells of local videos (thumbnail and length). A tap broadcasts the video's path inside the
 * app as "send_play_video_notice" (VideoScanActivity.SEND_PLAY_VIDEO_NOTICE) with extra
 * "click_bean_video_path".
 */
public class VideoGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<VideoBean> videoBeans;
    private int cellSize;

    public VideoGridViewAdapter(Context context, ArrayList<VideoBean> videoBeans, int numColumns) {
        this.mContext = context;
        this.videoBeans = videoBeans;
        // The screen width is split evenly, e.g. 1080 px over 3 columns gives 360 px cells;
        // numColumns must be above zero or this divides by zero.
        cellSize = context.getResources().getDisplayMetrics().widthPixels / numColumns;
    }

    @Override
    public int getCount() {
        return videoBeans == null ? 0 : videoBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return videoBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_grid, parent, false);
            // Set once at inflation; a recycled cell keeps its square size.
            convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            holder = new ViewHolder();
            holder.ivThumb = (ImageView) convertView.findViewById(R.id.ivItem_video_thumb);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tvItem_video_duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VideoBean bean = videoBeans.get(position);
        holder.ivThumb.setImageBitmap(bean.getThumbnail());
        // Whole seconds, rounded down, e.g. 125,400 ms gives 125 s.
        long seconds = bean.getDuration() / 1000;
        // Minutes are not wrapped into hours: 125 s shows 02:05, and 3,725 s shows 62:05.
        holder.tvDuration.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        // Replaced on every bind so that a recycled cell broadcasts the path of the video it now
        // shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("send_play_video_notice");
                intent.putExtra("click_bean_video_path", bean.getPath());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView ivThumb;
        TextView tvDuration;
    }
}
