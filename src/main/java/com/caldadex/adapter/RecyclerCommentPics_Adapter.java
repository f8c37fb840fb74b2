/*
 * Shows a comment's pictures as square thumbnails and opens the full-size viewer LookPics when one
 * is tapped. The constructor takes the picture array from the comment info and stores the screen
 * width and the show-comment flag in static fields. ViewHolder reads those static fields when each
 * holder is created, to size its image. So the constructor must run before any holder is made, and
 * the most recently built adapter's width and flag apply to every holder created after it.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldadex.R;
import com.caldadex.fragment.homepage.LookPics;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.MyCommentInfo;
import com.squareup.picasso.Picasso;

/**
 * 秀客
 * 说说  图片的展示View
 */
public class RecyclerCommentPics_Adapter
        extends RecyclerView.Adapter<RecyclerCommentPics_Adapter.ViewHolder> {
    private Context mContext;
    public MyCommentInfo infos;
    private String[] pics;
    /**
     * Static, so this is shared by every instance of the adapter and by ViewHolder, which has no
     * reference to an adapter.
     */
    private static int width;// 屏幕的宽度
    private static boolean showComment = false;// 是否显示评论内容

    public RecyclerCommentPics_Adapter(Context context, MyCommentInfo infos, int width, boolean showComment) {
        mContext = context;
        this.infos = infos;
        this.width = width;
        this.showComment = showComment;
        // The picture array is read once here, so infos must be non-null, and the adapter does not
        // follow later changes to the comment's pictures.
        this.pics = this.infos.getPics();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment_pic_new, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The value of qiniu1_HW(200, 200) is appended to each picture URL, and the placeholder
        // shows until Picasso finishes loading.
        Picasso.with(mContext).load(pics[position] + MyTools.qiniu1_HW(200, 200))
                .placeholder(R.drawable.placeholder_300)
                .into(holder.pic);
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入查看大图
                Log.w("hurry", "进入查看评论图片界面");
                Intent intent = new Intent(mContext, LookPics.class);
                // The viewer receives the whole array and starts at the position captured when
                // this row was bound.
                intent.putExtra("index", position);// 默认要加载的图片
                intent.putExtra("pics", pics);// 图片
                // When showComment is false, the viewer receives an empty string instead of the
                // comment text.
                intent.putExtra("comment", showComment ? infos.getComment() : "");// 评论内容
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A comment with no picture array gives an empty list instead of a crash.
        return pics == null ? 0 : pics.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.ivItem_comment_pic_new);
            // 初始化图片布局
            int _width;
            // The margin subtracted depends on the static flag. For example, a width of 1080 and a
            // dip2px result of 114 give _width 966, so each side is (int)(966 / 3.5) = 276 pixels.
            if (!showComment) {// 不显示评论
                _width = width - MyTools.dip2px(38.0F, itemView.getContext());
            } else {// 显示评论
                _width = width - MyTools.dip2px(82.0F, itemView.getContext());
            }
            pic.setLayoutParams(new LinearLayout.LayoutParams((int) (_width / 3.5), (int) (_width / 3.5)));
        }
    }
}
