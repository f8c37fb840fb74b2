/*
 * Shows a guide's "about" page: a profile card, a row of tag chips and a list of the guide's
 * stories, all built from values passed in through the fragment arguments. newInstance packs the
 * profile, a slash-separated tag string, the story list and a story count into a Bundle, and
 * onCreate reads them back under the same keys. onCreateView inflates the layout, binds the child
 * views in initViews, then fills them in setView, which splits the tags and spreads them over two
 * rows by measured width. Stories are rendered by an inner BaseAdapter that sizes each picture to
 * the screen width before loading it with Picasso.
 */
package com.caldadex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.LookMyStories_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.GuideBasicInfo;
import com.caldadex.tools.infos.MyStoryInfo;
import com.caldadex.views.MyListView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GuideHome_Two_Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GuideHome_Two_Fragment extends Fragment implements View.OnClickListener {
    private GuideBasicInfo mBasicInfo;
    private MyListView listMyStory;
    private LinearLayout linTags, linTags2, linAllStories, linMyStory;
    /**
     * Story count supplied by the caller, separate from the list's size; setView uses it alone to
     * decide which story sections stay visible.
     */
    private int storyNum = 0;
    /**
     * tagArray is filled from mTags by initData, so it is only valid once setView has started.
     */
    private String tagArray[], mTags = "";
    private ArrayList<MyStoryInfo> mMyStoryInfos;
    private TextView tvGuideName, tvGuideGender, tvGuideJob, tvGuideCity, tvGuideStaytime, tvGuideLangvage,tvGuideHomeTown;
    private View mView;
    /**
     * Inflater kept from onCreateView so the adapter can inflate its rows with it later.
     */
    private LayoutInflater mInflater;

    public GuideHome_Two_Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GuideHome_Two_Fragment.
     */
    public static GuideHome_Two_Fragment newInstance(GuideBasicInfo guideBasicInfo, String tags, ArrayList<MyStoryInfo> myStoryInfos, int storyNum) {
        // These keys must match the ones read in onCreate; renaming one side leaves the field null
        // or, for storyNum, 0.
        Bundle args = new Bundle();
        args.putParcelable("mBasicInfo", guideBasicInfo);
        args.putString("tags", tags);
        args.putParcelableArrayList("mMyStoryInfos", myStoryInfos);
        args.putInt("storyNum", storyNum);
        GuideHome_Two_Fragment fragment = new GuideHome_Two_Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here rather than in onCreateView so the fields are set before the
        // view is built, and again after the fragment is recreated, because the framework restores
        // the arguments Bundle.
        mBasicInfo = getArguments().getParcelable("mBasicInfo");
        mTags = getArguments().getString("tags");
        mMyStoryInfos = getArguments().getParcelableArrayList("mMyStoryInfos");
        storyNum = getArguments().getInt("storyNum");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView =  inflater.inflate(R.layout.frag_guidehome_two, container, false);
        mInflater = inflater;
        // initViews must run first, because setView writes into the views it looks up.
        initViews();
        setView();
        Log.w("hurry", "onCreateView  关于TA");
        return mView;
    }

    @Override
    public void onClick(View view) {
        // Only the "all stories" container registers this listener; it opens the full story list
        // for this guide, passing its id.
        switch (view.getId()) {
            case R.id.lin_guidehome_allStories:
                MyTools.UMengPoint(getActivity(), "event_click_lookmystories");
                Intent intent = new Intent(getActivity(), LookMyStories_Activity.class);
                intent.putExtra("guideId", mBasicInfo.getGuideId());
                startActivity(intent);
                break;
        }
    }

    private void setView() {
        initData();
        TextView tvTag;
        int linTagWidth = 0;
        // Space the tag rows may fill: screen width minus 30dp.
        int screenWidth = MyTools.getScreenWith(getActivity())- MyTools.dip2px(30,getActivity());

        for (int i = 0; i < tagArray.length; i++) {
            // 每个标签的具体属性
            tvTag = new TextView(getActivity());
            tvTag.setTextColor(getResources().getColor(R.color.blue_main));
            tvTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tvTag.setPadding(MyTools.dip2px(8, getActivity()), MyTools.dip2px(3, getActivity()),
                    MyTools.dip2px(8, getActivity()), MyTools.dip2px(3, getActivity()));
            tvTag.setLines(1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(MyTools.dip2px(10, getActivity()), 0, 0, 0);
            tvTag.setLayoutParams(params);
            tvTag.setText(tagArray[i]);
            tvTag.setBackgroundResource(R.drawable.lin_white_blue_round);

            // 计算每个标签的宽度
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measuring with UNSPECIFIED specs gives the chip's natural width before it is
            // attached to any parent.
            tvTag.measure(w, h);
            // Rows fill greedily. Take screenWidth 1000, a 10dp margin of 30px and chips of width
            // 400, 400 and 300: 400+0 fits (total 430), 400+430 fits (total 860), and 300+860 does
            // not, so that chip goes to linTags2. The test counts only the new chip's width, not
            // its margin. A later chip of 100 would still fit the first row, because 100+860 <
            // 1000.
            int tWidth = tvTag.getMeasuredWidth();

            Log.w("hurry", "tWidth=" + tWidth + "  linTagWidth=" + linTagWidth + "  screenWidth="
                    + screenWidth + "  标签个数：" + tagArray.length + "  tagArray[i]=" + tagArray[i]);

            // 根据每个标签的宽度动态添加标签
            if (tWidth + linTagWidth < screenWidth) {
                linTagWidth += MyTools.dip2px(10, getActivity()) + tWidth;
                linTags.addView(tvTag);
            } else {
                linTags2.addView(tvTag);
            }
        }


        // Three or fewer stories hide the "all stories" link.
        if(storyNum<=3)
            linAllStories.setVisibility(View.GONE);

        // With no stories the whole story section is hidden and no adapter is attached.
        if(storyNum ==0){
            linMyStory.setVisibility(View.GONE);
        }
            else{
            MyStoryAdapter adapter = new MyStoryAdapter();
            listMyStory.setAdapter(adapter);
        }

        tvGuideName.setText(mBasicInfo.getNickname());
        // A sex value of 0 picks the first label; any other value picks the second.
        tvGuideGender.setText((mBasicInfo.getSex() == 0) ? "女" : "男");
        tvGuideJob.setText(mBasicInfo.getProfName());
        tvGuideCity.setText(mBasicInfo.getCityName());
        // remainTime is shown followed by a unit suffix.
        tvGuideStaytime.setText(mBasicInfo.getRemainTime() + "年");
        tvGuideLangvage.setText(mBasicInfo.getLanguage());
        tvGuideHomeTown.setText(mBasicInfo.getHometown());

    }

    private void initViews() {
        linTags = (LinearLayout) mView.findViewById(R.id.lin_guidehome_tag);
        linTags2 = (LinearLayout) mView.findViewById(R.id.lin_guidehome_tag2);
        listMyStory = (MyListView)mView. findViewById(R.id.list_guidehome_mystory);
        linAllStories = (LinearLayout) mView.findViewById(R.id.lin_guidehome_allStories);
        linAllStories.setOnClickListener(this);
        linMyStory = (LinearLayout)mView. findViewById(R.id.lin_guidehome_mystory);

        tvGuideName = (TextView) mView.findViewById(R.id.tv_guidehome_guideName);
        tvGuideGender = (TextView)mView. findViewById(R.id.tv_guidehome_guideGender);
        tvGuideJob = (TextView) mView.findViewById(R.id.tv_guidehome_guideJob);
        tvGuideCity = (TextView)mView. findViewById(R.id.tv_guidehome_guideCity);
        tvGuideStaytime = (TextView)mView. findViewById(R.id.tv_guidehome_guideStaytime);
        tvGuideLangvage = (TextView)mView. findViewById(R.id.tv_guidehome_guideLangvage);
        tvGuideHomeTown = (TextView)mView. findViewById(R.id.tv_guidehome_guideHometown);

    }

    private void initData() {
        // Tags arrive as one string joined by "/"; each piece becomes one chip.
        tagArray = mTags.split("/");
    }

    /**
     * Renders each MyStoryInfo as a row of optional text, an optional picture and dividers,
     * reading mMyStoryInfos directly rather than a copy.
     */
    class MyStoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows.
            return (mMyStoryInfos == null) ? 0 : mMyStoryInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mMyStoryInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyStoryHolder holder;
            // Recycled rows keep their holder in the view tag, so lookups by id happen only when a
            // row is first inflated.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_guidehome_mystory,parent,false);
                holder = new MyStoryHolder(convertView);
                convertView.setTag(holder);
            }
            else{   holder = (MyStoryHolder)convertView.getTag();   }


            String storyContent =mMyStoryInfos.get(position).getStoryContent();
            // Every visibility below is set in both branches, because a recycled row may still
            // carry the state of the story it showed before.
            if (TextUtils.isEmpty(storyContent)){
                holder.tvDesc.setVisibility(View.GONE);
            }
            else {
                holder.tvDesc.setVisibility(View.VISIBLE);
                holder.tvDesc.setText(storyContent);
            }

            String storyImage = mMyStoryInfos.get(position).getStoryImage();
            if(!TextUtils.isEmpty(storyImage)){
                holder.ivPic.setVisibility(View.VISIBLE);

                String wPic = mMyStoryInfos.get(position).getImageWidth();
                String hPic = mMyStoryInfos.get(position).getImageHeight();
                // Pictures span the screen width less 24dp.
                int sWidth = MyTools.getScreenWith(getActivity()) - MyTools.dip2px(24, getActivity());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                Log.w("hurry", " pic = " + storyImage + MyTools.qiniu2_w_400());

                if (!TextUtils.isEmpty(wPic) && !TextUtils.isEmpty(hPic)) {
                    // The picture keeps its aspect ratio at the new width: with sWidth 1000 and a
                    // picture of 600×400, sca is 1000/600 ≈ 1.667 and h ≈ 666.7, cast to 666.
                    float sca = sWidth / Float.valueOf(wPic);
                    float h = Float.valueOf(hPic) * sca;
                    Log.w("hurry", " w = " + (float) sWidth + "  sca = " + sca + "  h = " + h);
                    params.width = sWidth;
                    params.height = (int) h;
                    holder.ivPic.setLayoutParams(params);
                    // resize matches the decoded bitmap to the computed box, and onlyScaleDown
                    // stops Picasso from enlarging images smaller than that box.
                    Picasso.with(getActivity()).load(storyImage + MyTools.qiniu2_w_400()).
                            placeholder(R.drawable.placeholder_450).
                            error(R.drawable.placeholder_450).resize(sWidth, (int) h)
                            .onlyScaleDown().into(holder.ivPic);
                } else {
                    params.width = sWidth;
                    // Without stored dimensions a 16:9 box is used: sWidth 1000 gives 9000/16 =
                    // 562 in integer division.
                    params.height = sWidth * 9 / 16;
                    holder.ivPic.setLayoutParams(params);
                    Picasso.with(getActivity()).load(storyImage + MyTools.qiniu2_w_400()).
                            placeholder(R.drawable.placeholder_450).
                            error(R.drawable.placeholder_450).into(holder.ivPic);
                }
            }
            else{
                holder.ivPic.setVisibility(View.GONE);
            }

            // 图片和文字都有才显示分隔线
            if (!TextUtils.isEmpty(storyContent) && !TextUtils.isEmpty(storyImage)) {
                // The divider between text and picture is shown only when a story has both.
                holder.tvDivide.setVisibility(View.VISIBLE);
            } else {
                holder.tvDivide.setVisibility(View.GONE);
            }

            // 最后条目添加一条分隔线
            holder.tvDivide2.setVisibility((position == mMyStoryInfos.size() - 1) ? View.VISIBLE : View.GONE);

            // The last row (position size−1) also shows the second divider; every other row hides
            // it.
            return convertView;
        }
    }

    /**
     * Caches the four child views of a story row, so getView does not look them up again for each
     * recycled row.
     */
    class MyStoryHolder{
        private TextView tvDesc,tvDivide, tvDivide2;
        private ImageView ivPic;
        MyStoryHolder(View view){
            ivPic = (ImageView)view. findViewById(R.id.ivItem_mystory_pic);
            tvDesc = (TextView) view.findViewById(R.id.tvItem_mystory_desc);
            tvDivide = (TextView) view.findViewById(R.id.tvItem_mystory_divide);
            tvDivide2 = (TextView) view.findViewById(R.id.tvItem_mystory_divide2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this page as shown for the analytics library; onPause closes the same page name,
        // so both strings must stay identical.
        MobclickAgent.onPageStart("导游主页>关于TA");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("导游主页>关于TA");
    }
}
