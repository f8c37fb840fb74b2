/*
 * Binds a list of CommentInfo entries to rows. Each row shows the nickname, the text, the date, a
 * five-star rating, an avatar, an optional horizontal strip of photos and an optional reply. When
 * the adapter is built with loadMore true, one footer row is added after the comments.
 * getItemCount and getItemViewType decide the footer together: it sits at position locals.size()
 * and has view type 2. onCreateViewHolder gives it a LoadMoreHolder, and onBindViewHolder leaves
 * it unbound. Row clicks go to the OnItemClick given through setOnItemClick.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.CommentInfo;
import com.caldadex.tools.infos.MyCommentInfo;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecycleComment_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the caller's list itself, not a copy, so the caller must change it and notify the
     * adapter together. Index i is adapter position i, and the footer, when present, sits one past
     * the last index.
     */
    private List<CommentInfo> locals;
    public Context mContext;
    private OnItemClick mOnItemClickLitener;
    private OnLoadMoreComment mLoadmoreListener;

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnLoadmoreListener(OnLoadMoreComment loadmoreListener) {
        this.mLoadmoreListener = loadmoreListener;
    }

    /**
     * Fixed at construction. When it is true and the list is non-empty, one footer row follows the
     * comments.
     */
    private boolean loadMore = false;
    /**
     * Passed unchanged to the photo-strip adapter of each row.
     */
    private int width;

    public RecycleComment_Adapter(Context context, List<CommentInfo> actors, boolean loadMore, int width) {
        super();
        mContext = context;
        locals = actors;
        this.loadMore = loadMore;
        this.width = width;
        inflater = LayoutInflater.from(context.getApplicationContext());
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows even when loadMore is true, so the footer never shows
        // on its own. With 10 comments and loadMore, the count is 11.
        int count = 0;
        if (locals != null && locals.size() != 0) {
            if (loadMore) {
                count = locals.size() + 1;
            } else {
                count = locals.size();
            }
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both layouts are inflated on every call, and only the one that matches viewType is kept.
        // Type 1 gets a comment holder and any other type gets the footer holder.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment, viewGroup, false);
        View loadMoreView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bottom_loadmore, viewGroup, false);
        return viewType == 1 ? new ViewHolder(v) : new LoadMoreHolder(loadMoreView);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // Only the position one past the last comment is the footer. With 10 comments and
        // loadMore, position 10 is type 2 and positions 0 to 9 are type 1.
        if (position == locals.size() && loadMore) {
            type = 2;
        } else {
            type = 1;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Log.w("hurry", "ViewHolder");
        // the load-more footer has no comment data to bind
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        final ViewHolder viewHolder = (ViewHolder) holder;
        final CommentInfo p = locals.get(position);
        //客人
        viewHolder.tvName.setText(p.getNickname());
        viewHolder.tvComment.setText(p.getContent());
        // createTime is read as milliseconds since the epoch and shown as year/month/day in the
        // device's default time zone.
        long date = p.getCreateTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date dt = new Date(date);
        String sDateTime = sdf.format(dt);
        viewHolder.tvDate.setText(sDateTime);
        double star = p.getStar();
        //星级
        viewHolder.star1.setImageResource(star >= 1 ? R.drawable.star_red_big : R.drawable.star_null_big);
        viewHolder.star2.setImageResource(star >= 2 ? R.drawable.star_red_big : R.drawable.star_null_big);
        viewHolder.star3.setImageResource(star >= 3 ? R.drawable.star_red_big : R.drawable.star_null_big);
        viewHolder.star4.setImageResource(star >= 4 ? R.drawable.star_red_big : R.drawable.star_null_big);
        viewHolder.star5.setImageResource(star >= 5 ? R.drawable.star_red_big : R.drawable.star_null_big);

        Log.w("hurry", "头像" + p.getAvatar());
        //绑定头像
        Picasso.with(mContext).cancelRequest(viewHolder.ivIcon);
        if (!TextUtils.isEmpty(p.getAvatar())) {
            // This one fixed default-avatar URL is shown with the local square icon instead of
            // being downloaded. Any other URL gets the size suffix from MyTools.qiniu1_150(), and
            // the same icon covers loading and errors.
            if (p.getAvatar().equals("http://image.example/default_icon.png")) {
                viewHolder.ivIcon.setImageResource(R.drawable.mine_icon_square);
            } else {
                Picasso.with(mContext).load(p.getAvatar() + MyTools.qiniu1_150()).placeholder(R.drawable.mine_icon_square).error(R.drawable.mine_icon_square).into(viewHolder.ivIcon);
            }
        } else {
            // An empty avatar uses a different drawable from the fixed-URL case.
            viewHolder.ivIcon.setImageResource(R.drawable.icon_msg_caldadex_def);
        }
        //绑定图片
        if (TextUtils.isEmpty(p.getPhoto())) {
            viewHolder.gridPics.setVisibility(View.GONE);
        } else {
            viewHolder.gridPics.setVisibility(View.VISIBLE);
            Log.w("hurry", "照片有" + p.getPhoto());
            // The photo field holds comma-separated URLs, so "a,b" gives two pictures. A new strip
            // adapter is set on every bind.
            final String[] pics = p.getPhoto().split(",");
            viewHolder.gridPics.setAdapter(new RecyclerCommentPics_Adapter(mContext, new MyCommentInfo(pics, p.getContent()), width, true));
        }
        String _reply = p.getReplyContent();
        // The reply line is hidden when there is no reply, so a recycled row does not keep an
        // earlier comment's reply.
        if (TextUtils.isEmpty(_reply)) {
            viewHolder.tvGuideComment.setVisibility(View.GONE);
        } else {
            viewHolder.tvGuideComment.setVisibility(View.VISIBLE);
            viewHolder.tvGuideComment.setText("当地人回复 : " + _reply);
        }
        //item 点击事件
        if (mOnItemClickLitener != null) {
            // The listener is attached only if one was set before binding. The position is read at
            // click time, so it stays correct after inserts or removals above the row.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(p, viewHolder.getAdapterPosition());
                }
            });
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName, tvComment, tvDate, tvGuideComment;
        private ImageView ivIcon;
        private ImageView star1, star2, star3,  star4,  star5;
        private RecyclerView gridPics;

        public ViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvItem_comment_name);
            tvDate = (TextView) v.findViewById(R.id.tvItem_comment_date);
            tvComment = (TextView) v.findViewById(R.id.tvItem_comment_content);
            ivIcon = (ImageView) v.findViewById(R.id.ivItem_comment_icon);
            gridPics = (RecyclerView) v.findViewById(R.id.gridItem_comment_pics);
            // The photo strip gets a horizontal layout once per holder, so a rebind only swaps its
            // adapter.
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(v.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            gridPics.setLayoutManager(linearLayoutManager);
            star1 = (ImageView) v.findViewById(R.id.ivStar_scenicDetail_1);
            star2 = (ImageView) v.findViewById(R.id.ivStar_scenicDetail_2);
            star3 = (ImageView) v.findViewById(R.id.ivStar_scenicDetail_3);
            star4 = (ImageView) v.findViewById(R.id.ivStar_scenicDetail_4);
            star5 = (ImageView) v.findViewById(R.id.ivStar_scenicDetail_5);
            tvGuideComment = (TextView) v.findViewById(R.id.tvItem_comment_guide);
        }
    }

    /**
     * The footer holder only looks up its text view, which keeps the text the layout gives it.
     */
    private static class LoadMoreHolder extends RecyclerView.ViewHolder {
        TextView tvLoadmore;

        LoadMoreHolder(View v) {
            super(v);
            tvLoadmore = (TextView) v.findViewById(R.id.tvItem_bottom_loadmore);
        }
    }


    /**
     * This field is static, so every adapter instance shares it, and each constructor replaces it
     * with an inflater from the application context.
     */
    public static LayoutInflater inflater = null;

    public interface OnItemClick {
        void onItemClick(CommentInfo p, int position);
    }

    /**
     * Callback for loading more comments, stored by setOnLoadmoreListener. The interface is
     * package-private, so implementers must be in this package.
     */
    interface OnLoadMoreComment {
        void onLoadmore();
    }
}
