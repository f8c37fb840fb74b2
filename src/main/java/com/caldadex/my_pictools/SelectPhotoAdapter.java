/*
 * Backs the picker grid. Each cell is a square whose side is the screen width divided by the
 * column count, and it shows a cached, cropped thumbnail with a checked or unchecked icon. toggle
 * adds or removes an entry in selectedPhotos, which the activity reads directly, and then redraws
 * the grid.
 */
package com.caldadex.my_pictools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片方格，点一下选中/取消，最多选 maxCount 张
 */
public class SelectPhotoAdapter extends BaseAdapter {

    public static class SelectPhotoEntity {
        public String imagePath;
    }

    private Context mContext;
    private List<SelectPhotoEntity> allPhotos;
    private int maxCount;
    private int cellSize;
    private AlxImageLoader imageLoader;
    /**
     * Kept in tap order. Entries are matched by object identity, since SelectPhotoEntity does not
     * override equals.
     */
    ArrayList<SelectPhotoEntity> selectedPhotos = new ArrayList<>();

    public SelectPhotoAdapter(Context context, List<SelectPhotoEntity> allPhotos, int maxCount, int numColumns) {
        this.mContext = context;
        this.allPhotos = allPhotos;
        this.maxCount = maxCount;
        // On a 1080 px wide screen with 3 columns each cell is 360 px, which is also the decode
        // width passed to the loader.
        cellSize = context.getResources().getDisplayMetrics().widthPixels / numColumns;
        imageLoader = new AlxImageLoader(context);
    }

    /** 选中或取消第 position 张，超出上限时提示 */
    void toggle(int position) {
        SelectPhotoEntity entity = allPhotos.get(position);
        if (selectedPhotos.contains(entity)) {
            selectedPhotos.remove(entity);
        } else if (selectedPhotos.size() < maxCount) {
            selectedPhotos.add(entity);
        } else {
            MyTools.doToastShort(mContext, "最多只能选择" + maxCount + "张图片");
            return;
        }
        // Redraws the cells so each check icon follows the new selection.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return allPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_photo, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            holder = new ViewHolder();
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivItem_selectPhoto_image);
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivItem_selectPhoto_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SelectPhotoEntity entity = allPhotos.get(position);
        // A cached thumbnail, cropped to fill the cell and decoded as RGB_565, which takes half
        // the memory per pixel of ARGB_8888.
        imageLoader.setAsyncBitmapFromSD(entity.imagePath, holder.ivPhoto, cellSize, true, true, false);
        holder.ivCheck.setImageResource(selectedPhotos.contains(entity)
                ? R.drawable.icon_photo_selected : R.drawable.icon_photo_unselected);
        return convertView;
    }

    static class ViewHolder {
        ImageView ivPhoto;
        ImageView ivCheck;
    }
}
