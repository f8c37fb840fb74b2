/*
 * Builds the service tab of a guide's home page from data passed in through the fragment
 * arguments. It fills in the services list, a two-per-page route pager with dot indicators, a grid
 * of fee tags, recent comments, refund text and the service hours, distance and meal fee. setViews
 * lays everything out once per onCreateView, after initViews has bound the widgets. The route
 * pager and the route click handlers share realRoutesInfo and pagerIndex, which onPageSelected
 * keeps current. A broadcast receiver scrolls the page back to the top when the tab changes, and
 * it is unregistered again in onDestroyView.
 */
package com.caldadex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.adapter.GuideHome_RoutesPagerAdapter;
import com.caldadex.adapter.Guidehome_ServiceAdapter;
import com.caldadex.adapter.RecyclerCommentPics_Adapter;
import com.caldadex.fragment.homepage.GuideOrderDate_Activity;
import com.caldadex.fragment.homepage.LookAllComments;
import com.caldadex.fragment.homepage.RouteDetail_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.CommentInfo;
import com.caldadex.tools.infos.GuideDecorInfo;
import com.caldadex.tools.infos.GuideOrderDate_Info;
import com.caldadex.tools.infos.GuideServicesInfo;
import com.caldadex.tools.infos.MyCommentInfo;
import com.caldadex.tools.infos.RoutePagerInfo;
import com.caldadex.views.MyListView;
import com.caldadex.views.ScrollListener_ScrollView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the pager's page-change listener and as the click listener for the order-date and
 * all-comments rows, which initViews wires to this instance.
 */
public class GuideHome_One_Fragment extends Fragment implements OnPageChangeListener, OnClickListener {
    private View view;
    private ArrayList<GuideServicesInfo> servicesInfos;
    private ArrayList<RoutePagerInfo> routesInfos;
    /**
     * Routes grouped per pager page: each array holds the left route at [0] and the right route at
     * [1]; on an odd last page [1] is left null.
     */
    private List<RoutePagerInfo[]> realRoutesInfo;
    private GuideOrderDate_Info mOrderDateInfo;
    private GuideDecorInfo gInfo;
    private ArrayList<CommentInfo> commentInfos;
    private int commentTotal;
    private LayoutInflater inflater;

    // UI
    private TextView tvServerTime, tvDriverDes, tvMealFee, tvRefundPolicy, tvRefundType;
    private ScrollListener_ScrollView scrollViewParent;
    private MyListView listviewService, recyclerComments;
    private ViewPager vpRoutes;
    private LinearLayout linRouteParent, linRouteBottom2, linMealFee, linAllComments, linNoComment;
    private TextView tvRouteName1, tvRouteName2, tvRouteDesc1, tvRouteDesc2;
    /**
     * Created and registered in initReceiver, so it is non-null only after onCreateView has run.
     */
    private BroadcastReceiver receiver = null;

    /**
     * Set only when there are three or more routes and the count is odd, so onPageSelected knows
     * the last page has no right-hand route.
     */
    private boolean isSingular = false;
    /**
     * Index of the route page on screen; the image click handlers read it to pick the group in
     * realRoutesInfo.
     */
    private int pagerIndex = 0;

    //费用说明数据
    private String[] feeDesc;
    private List<FeeDesc> feeInfos;
    private GridView gridFeeDesc;
    private LinearLayout linDots;
    private ImageView[] dots;
    private int currentIndex;
    /**
     * Number of route pages: 0 with no routes, 1 for a single route, otherwise the page count from
     * setViews; it sizes the dots array and bounds setCurrentDot.
     */
    private int RouteSize = 0;

    /**
     * Packs all page data into the argument Bundle under fixed keys, which onCreate reads back, so
     * the fragment can be rebuilt from its arguments alone. Every model type must be Parcelable
     * for these puts to compile.
     */
    public static GuideHome_One_Fragment newInstance(ArrayList<GuideServicesInfo> servicesInfo, ArrayList<RoutePagerInfo> routesInfos, GuideOrderDate_Info orderDateInfo, GuideDecorInfo gInfo, ArrayList<CommentInfo> commentInfos, int commentTotal) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("service", servicesInfo);
        args.putParcelableArrayList("routes", routesInfos);
        args.putParcelable("orderDateInfo", orderDateInfo);
        args.putParcelable("gInfo", gInfo);
        args.putParcelableArrayList("commentInfos", commentInfos);
        args.putInt("commentTotal", commentTotal);

        GuideHome_One_Fragment pageFragment = new GuideHome_One_Fragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    /**
     * Restores the data from the keys written by newInstance; a fragment made without those
     * arguments would fail at getArguments().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        servicesInfos = getArguments().getParcelableArrayList("service");
        routesInfos = getArguments().getParcelableArrayList("routes");
        mOrderDateInfo = getArguments().getParcelable("orderDateInfo");
        gInfo = getArguments().getParcelable("gInfo");
        commentInfos = getArguments().getParcelableArrayList("commentInfos");
        commentTotal = getArguments().getInt("commentTotal");
    }

    /**
     * Runs in order: bind widgets, reset the page index, fill the views, then listen for tab
     * changes. setViews must follow initViews because it writes to the fields initViews assigns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_guidehome_one, container, false);
        this.inflater = inflater;
        initViews();
        // A rebuilt view starts on pager page 0, so the click handlers must not keep an index from
        // the previous view.
        pagerIndex = 0;
        setViews();
        initReceiver();
        Log.w("devlog", "onCreateView  服务内容");

        return view;
    }

    /**
     * Listens for the "action_tab_changed_service" broadcast and scrolls the parent ScrollView to
     * (0, 0), so each return to this tab starts at the top.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //标签切换时，ScrollView滚回顶部
                scrollViewParent.scrollTo(0, 0);

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_tab_changed_service");
        // Registered against the hosting activity, so onDestroyView must unregister it through the
        // same activity.
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Both branches read models passed in the arguments: the order-date row forwards the rest and
     * booking fields of mOrderDateInfo, and the comments row forwards only the guide id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_guidehome_orderdate:
                //定制时间
                MyTools.UMengPoint(getActivity(), "event_click_orderdate");
                Intent intent = new Intent(getActivity(), GuideOrderDate_Activity.class);
                intent.putExtra("restTime", mOrderDateInfo.getRestTime());
                intent.putExtra("restType", mOrderDateInfo.getRestType());
                intent.putExtra("bookDate", mOrderDateInfo.getBookDate());
                intent.putExtra("workState", mOrderDateInfo.getWorkState());
                startActivity(intent);

                break;
            case R.id.lin_guidehome_allComments:
                //查看所有评价
                MyTools.UMengPoint(getActivity(), "event_click_lookallcomment");
                Intent intent1 = new Intent(getActivity(), LookAllComments.class);
                intent1.putExtra("guideId", gInfo.getGuideId());
                startActivity(intent1);
                break;
        }
    }

    /**
     * Fills every section from the argument data. Routes are paged two per page: one route gives
     * one page, and n routes give n / 2 pages, plus one when n is odd. For example, 5 routes give
     * pages [0,1], [2,3], [4], and 4 routes give [0,1], [2,3]. The text rows under the pager show
     * the first page's routes. Then it builds the dots, the comment list, the fee grid and the
     * number rows.
     */
    private void setViews() {
        // The refund policy text uses "&" as its line separator, and each one becomes a newline
        // here.
        tvRefundPolicy.setText(gInfo.getRefundPolicy().replaceAll("&", "\n"));
        tvRefundType.setText(gInfo.getRefundType());
        if (servicesInfos != null) {
            Guidehome_ServiceAdapter adapterService = new Guidehome_ServiceAdapter(servicesInfos, getActivity().getLayoutInflater(), MyTools.getScreenWith(getActivity()));
            listviewService.setAdapter(adapterService);
        }
        if (routesInfos != null && routesInfos.size() > 0) {
            // Width of one of the two square route images: half of the screen width after 48 px of
            // side space. On a 1080 px screen that is (1080 - 48) / 2 = 516.
            int _w = (MyTools.getScreenWith(getActivity()) - 48) / 2;

            List<View> views = new ArrayList<>();
            realRoutesInfo = new ArrayList<>();
            // A single route gets one page with only the left image; the right image and the
            // second text row stay in the layout but are made invisible, so the left one keeps its
            // half-width slot.
            if (routesInfos.size() == 1) {
                RouteSize = 1;
                RoutePagerInfo[] infos = new RoutePagerInfo[1];
                infos[0] = routesInfos.get(0);
                realRoutesInfo.add(infos);

                View _view = LayoutInflater.from(getActivity()).inflate(R.layout.itemvp_guidehome_route, null);
                final ImageView ivPic1 = (ImageView) _view.findViewById(R.id.ivItem_guidehome_routes_pic1);
                ImageView ivPic2 = (ImageView) _view.findViewById(R.id.ivItem_guidehome_routes_pic2);
                ivPic2.setVisibility(View.INVISIBLE);

                // Shown until Picasso replaces it, and Picasso sets its own placeholder as well.
                ivPic1.setImageResource(R.drawable.msg_nologin);
                tvRouteName1.setText(routesInfos.get(0).getRouteName());
                tvRouteDesc1.setText(routesInfos.get(0).getDayNum() + "天 " + routesInfos.get(0).getScenicNum() + "个景点");
                Picasso.with(getActivity()).load(infos[0].getCover() + MyTools.qiniuWH(300, 300)).placeholder(R.drawable.placeholder_300).into(ivPic1);
                linRouteBottom2.setVisibility(View.INVISIBLE);
                // pagerIndex is always 0 here because there is only one page, so the click opens
                // the single route.
                ivPic1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intoRouteDetail(realRoutesInfo.get(pagerIndex)[0].getRouteId(),
                                realRoutesInfo.get(pagerIndex)[0].getDayNum(),
                                realRoutesInfo.get(pagerIndex)[0].getScenicNum(),
                                realRoutesInfo.get(pagerIndex)[0].getCover());
                    }
                });

                views.add(_view);
            } else if (routesInfos.size() > 1) {
                // Integer division gives the number of full pairs, for example 5 / 2 = 2; the odd
                // branch below adds the page for the last single route.
                int _size = routesInfos.size() / 2;
                tvRouteName1.setText(routesInfos.get(0).getRouteName());
                tvRouteName2.setText(routesInfos.get(1).getRouteName());
                tvRouteDesc1.setText(routesInfos.get(0).getDayNum() + "天 " + routesInfos.get(0).getScenicNum() + "个景点");
                tvRouteDesc2.setText(routesInfos.get(1).getDayNum() + "天 " + routesInfos.get(1).getScenicNum() + "个景点");
                // The first two routes already went into the text rows above; onPageSelected
                // rewrites those rows on later pages.
                if (routesInfos.size() % 2 != 0) {
                    //单数路线
                    isSingular = true;
                    // With 5 routes, _size goes from 2 to 3, and the loop fills the last page (i =
                    // 2) with only routesInfos.get(4).
                    _size = _size + 1;
                    for (int i = 0; i < _size; i++) {
                        final View _view = LayoutInflater.from(getActivity()).inflate(R.layout.itemvp_guidehome_route, null);
                        final ImageView ivPic1 = (ImageView) _view.findViewById(R.id.ivItem_guidehome_routes_pic1);
                        final ImageView ivPic2 = (ImageView) _view.findViewById(R.id.ivItem_guidehome_routes_pic2);
                        RoutePagerInfo[] infos = new RoutePagerInfo[2];
                        infos[0] = routesInfos.get(i * 2);
                        // Only the last page (i == _size - 1) lacks a partner, so every earlier
                        // page takes index i * 2 + 1. For 5 routes that is 1 and 3, which stay in
                        // range.
                        if (i < _size - 1) {
                            infos[1] = routesInfos.get(i * 2 + 1);
                            Picasso.with(getActivity()).load(infos[1].getCover() + MyTools.qiniuWH(300, 300)).placeholder(R.drawable.placeholder_300).into(ivPic2);
                        } else {
                            ivPic2.setVisibility(View.INVISIBLE);
                        }

                        realRoutesInfo.add(infos);
                        Picasso.with(getActivity()).load(infos[0].getCover() + MyTools.qiniuWH(300, 300)).placeholder(R.drawable.placeholder_300).into(ivPic1);
                        // The handler reads realRoutesInfo at the current pagerIndex when clicked,
                        // not the infos captured for this page. This works because a user can only
                        // tap the image of the page on screen.
                        ivPic1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intoRouteDetail(realRoutesInfo.get(pagerIndex)[0].getRouteId(),
                                        realRoutesInfo.get(pagerIndex)[0].getDayNum(),
                                        realRoutesInfo.get(pagerIndex)[0].getScenicNum(),
                                        realRoutesInfo.get(pagerIndex)[0].getCover());
                            }
                        });
                        ivPic2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intoRouteDetail(realRoutesInfo.get(pagerIndex)[1].getRouteId(),
                                        realRoutesInfo.get(pagerIndex)[1].getDayNum(),
                                        realRoutesInfo.get(pagerIndex)[1].getScenicNum(),
                                        realRoutesInfo.get(pagerIndex)[1].getCover());
                            }
                        });
                        views.add(_view);
                    }
                } else {
                    //双数路线
                    for (int i = 0; i < _size; i++) {
                        // The even count means i * 2 + 1 stays below the size for every i < _size.
                        // With 4 routes the last read index is 3.
                        RoutePagerInfo[] infos = new RoutePagerInfo[2];
                        infos[0] = routesInfos.get(i * 2);
                        infos[1] = routesInfos.get(i * 2 + 1);

                        realRoutesInfo.add(infos);
                        View _view = LayoutInflater.from(getActivity()).inflate(R.layout.itemvp_guidehome_route, null);
                        final ImageView ivPic1 = (ImageView) _view.findViewById(R.id.ivItem_guidehome_routes_pic1);
                        final ImageView ivPic2 = (ImageView) _view.findViewById(R.id.ivItem_guidehome_routes_pic2);
                        Picasso.with(getActivity()).load(infos[0].getCover() + MyTools.qiniuWH(300, 300)).placeholder(R.drawable.placeholder_300).into(ivPic1);
                        Picasso.with(getActivity()).load(infos[1].getCover() + MyTools.qiniuWH(300, 300)).placeholder(R.drawable.placeholder_300).into(ivPic2);
                        ivPic1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intoRouteDetail(realRoutesInfo.get(pagerIndex)[0].getRouteId(),
                                        realRoutesInfo.get(pagerIndex)[0].getDayNum(),
                                        realRoutesInfo.get(pagerIndex)[0].getScenicNum(),
                                        realRoutesInfo.get(pagerIndex)[0].getCover());
                            }
                        });
                        ivPic2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intoRouteDetail(realRoutesInfo.get(pagerIndex)[1].getRouteId(),
                                        realRoutesInfo.get(pagerIndex)[1].getDayNum(),
                                        realRoutesInfo.get(pagerIndex)[1].getScenicNum(),
                                        realRoutesInfo.get(pagerIndex)[1].getCover());
                            }
                        });
                        views.add(_view);
                    }
                }
                // Stored only here and in the single-route branch; without routes RouteSize stays
                // at its initial 0.
                RouteSize = _size;

            }

            // Sizes the pager to one image width plus 30 px for the row below it, for example 516
            // + 30 = 546 on a 1080 px screen. The cast assumes the pager sits inside a
            // LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vpRoutes.getLayoutParams();
            params.height = _w + 30;
            vpRoutes.setLayoutParams(params);
            vpRoutes.setAdapter(new GuideHome_RoutesPagerAdapter(views));
        } else {
            linRouteParent.setVisibility(View.GONE);
        }
        // Must run after RouteSize is final, because it creates exactly RouteSize dots. With zero
        // routes it creates none.
        initDots();

        //没有，或只有一页路线，隐藏圆点
        if (RouteSize <= 1) {
            linDots.setVisibility(View.GONE);
        }

        //评论不超过两条，隐藏“查看所有评论”
        if (commentTotal <= 2) {
            // The layout shows at most two comments here, so the "all comments" row is hidden
            // unless the total is higher. commentTotal is the server count, not
            // commentInfos.size().
            linAllComments.setVisibility(View.GONE);
        }

        // The adapter takes its rows from commentInfos, while this choice rests on commentTotal.
        if (commentTotal > 0) {
            recyclerComments.setAdapter(new CommentsAdapter());
        } else {
            linNoComment.setVisibility(View.VISIBLE);

        }

        // Must run before the grid adapter is set, because FeeDescAdapter reads feeInfos. When
        // getCarFee is empty, feeInfos stays null and the grid shows no items.
        wrapFeeDescData();
        gridFeeDesc.setAdapter(new FeeDescAdapter());

        // Each value is shown with a unit label appended: hours, kilometres and yuan.
        tvServerTime.setText(new StringBuffer().append(gInfo.getItemHours()).append("小时"));
        tvDriverDes.setText(new StringBuffer().append(gInfo.getDriveDistance()).append("公里"));
        tvMealFee.setText(new StringBuffer().append(gInfo.getMealFee()).append("元"));
    }

    /**
     * Opens route detail with the id, day count, scenic count and cover URL, so the next screen
     * can show them before it loads anything itself. It also records a click event first.
     */
    private void intoRouteDetail(int routeId, int days, int scenics, String cover) {
        MyTools.UMengPoint(getActivity(), "event_click_play");
        Intent intent1 = new Intent(getActivity(), RouteDetail_Activity.class);
        intent1.putExtra("routeId", routeId);
        intent1.putExtra("days", days);
        intent1.putExtra("scenics", scenics);
        intent1.putExtra("cover", cover);
        startActivity(intent1);
    }

    /**
     * Builds the fee-tag list from the comma-separated getCarFee string. Each fixed label is
     * marked checked when it appears exactly as an entry in that string. Checked labels are moved
     * to the front, so included fees come first in the grid.
     */
    private void wrapFeeDescData() {
        if (!TextUtils.isEmpty(gInfo.getCarFee())) {
            // The longer label is tested first because it also contains the shorter "餐费". With the
            // order swapped, the second branch would catch both cases and pick the wrong last
            // label. In both matched branches the separate meal-fee row is hidden.
            if (gInfo.getCarFee().contains("向导餐费")) {
                //不显示餐费
                linMealFee.setVisibility(View.GONE);

                feeDesc = new String[]{"过桥费", "高速费", "停车费", "过路费", "小费", "进城费", "向导餐费"};
                Log.w("devlog", "wrapFeeDescData  1");

            } else if (gInfo.getCarFee().contains("餐费")) {
                Log.w("devlog", "wrapFeeDescData  2");
                //不显示餐费
                linMealFee.setVisibility(View.GONE);

                feeDesc = new String[]{"过桥费", "高速费", "停车费", "过路费", "小费", "进城费", "餐费"};
            } else {
                Log.w("devlog", "wrapFeeDescData  3");

                feeDesc = new String[]{"过桥费", "高速费", "停车费", "过路费", "小费", "进城费", "餐费"};
            }
            // The matching below uses equals, so an entry with spaces around a comma would not
            // match its label.
            String[] fees = gInfo.getCarFee().split(",");

            feeInfos = new ArrayList<>();
            for (String aFeeDesc : feeDesc) {
                feeInfos.add(new FeeDesc(aFeeDesc, false));
            }
            //已包含的费用标记选中并移到最前
            for (int i = 0; i < feeInfos.size(); i++) {
                // Each entry is compared in full against this label; a match marks it checked.
                for (String fee : fees) {
                    if (feeInfos.get(i).getFeeName().equals(fee)) {
                        FeeDesc desc = feeInfos.get(i);
                        desc.setChecked(true);
                        // Removing at i and inserting at 0 shifts items 0..i-1 up by one, so the
                        // next i still points at an unvisited label. For example, [A, B, C] with B
                        // included becomes [B, A, C], and the loop moves on to C.
                        feeInfos.remove(i);
                        feeInfos.add(0, desc);
                    }
                }
            }
        }
    }

    /**
     * Binds every widget field from the inflated view and sets the pager and click listeners. It
     * must run before any method that reads these fields.
     */
    private void initViews() {
        scrollViewParent = (ScrollListener_ScrollView) view.findViewById(R.id.scrool_parent);
        LinearLayout guidehomne_ordDate = (LinearLayout) view.findViewById(R.id.lin_guidehome_orderdate);
        guidehomne_ordDate.setOnClickListener(this);
        linRouteParent = (LinearLayout) view.findViewById(R.id.lin_guidehome_routeParent);
        linRouteBottom2 = (LinearLayout) view.findViewById(R.id.lin_guidehome_routeBottom2);
        tvRouteName1 = (TextView) view.findViewById(R.id.tv_guidehome_routeName1);
        tvRouteName2 = (TextView) view.findViewById(R.id.tv_guidehome_routeName2);
        tvRouteDesc1 = (TextView) view.findViewById(R.id.tv_guidehome_desc1);
        tvRouteDesc2 = (TextView) view.findViewById(R.id.tv_guidehome_desc2);
        gridFeeDesc = (GridView) view.findViewById(R.id.grid_guidehome_feeDesc);
        tvServerTime = (TextView) view.findViewById(R.id.tv_guidehome_serverTime);
        tvDriverDes = (TextView) view.findViewById(R.id.tv_guidehome_driverDis);
        tvMealFee = (TextView) view.findViewById(R.id.tv_guidehome_mealFee);
        linMealFee = (LinearLayout) view.findViewById(R.id.lin_guidehome_mealFee);
        tvRefundPolicy = (TextView) view.findViewById(R.id.tv_guidehome_refundPolicy);
        tvRefundType = (TextView) view.findViewById(R.id.tv_guidehome_refundType);
        listviewService = (MyListView) view.findViewById(R.id.list_guidehome_service);
        vpRoutes = (ViewPager) view.findViewById(R.id.vp_guidehome_routes);
        vpRoutes.setOnPageChangeListener(this);
        recyclerComments = (MyListView) view.findViewById(R.id.recycler_guidehome_comment);
        linAllComments = (LinearLayout) view.findViewById(R.id.lin_guidehome_allComments);
        linAllComments.setOnClickListener(this);
        linNoComment = (LinearLayout) view.findViewById(R.id.lin_guidehome_noComments);
        // Makes these embedded lists non-focusable, so they do not take focus and scroll the
        // parent ScrollView when they are filled.
        gridFeeDesc.setFocusable(false);
        vpRoutes.setFocusable(false);
        listviewService.setFocusable(false);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Runs on each page change. It stores the page for the click handlers and rewrites the two
     * text rows from that page's group. With one or two routes there is only one page, so the text
     * set in setViews is never replaced.
     */
    @Override
    public void onPageSelected(int position) {
        pagerIndex = position;
        RoutePagerInfo[] infos = realRoutesInfo.get(position);
        Log.w("devlog", "onPageSelected");
        // realRoutesInfo is read above before this check, so it must already be filled whenever
        // the pager can report a page.
        if (routesInfos.size() > 2) {
            //多余两条路线，才更新文字描述
            if (isSingular && position == realRoutesInfo.size() - 1) {
                //单数路线
                linRouteBottom2.setVisibility(View.INVISIBLE);
            } else {
                linRouteBottom2.setVisibility(View.VISIBLE);
                tvRouteName2.setText(infos[1].getRouteName());
                tvRouteDesc2.setText(infos[1].getDayNum() + "天 " + infos[1].getScenicNum() + "个景点");
            }
            tvRouteName1.setText(infos[0].getRouteName());
            tvRouteDesc1.setText(infos[0].getDayNum() + "天 " + infos[0].getScenicNum() + "个景点");
            setCurrentDot(position);
            Log.w("devlog", "onPageSelected2");
        }

    }

    /**
     * Adds RouteSize 13 px dots with 10 px side margins, with the first dot highlighted and
     * currentIndex set to 0 to match. Each call appends to linDots, so it relies on a freshly
     * inflated layout.
     */
    private void initDots() {
        linDots = (LinearLayout) view.findViewById(R.id.lin_guidehome_dots);
        dots = new ImageView[RouteSize];
        for (int i = 0; i < RouteSize; i++) {
            ImageView ivDot = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.rightMargin = 10;
            params.leftMargin = 10;
            params.height = 13;
            params.width = 13;
            if (i == 0) {
                ivDot.setImageResource(R.drawable.text_round_gray);
            } else {
                ivDot.setImageResource(R.drawable.text_black_ccc_white_round);
            }
            linDots.addView(ivDot, params);
            dots[i] = ivDot;
        }
        currentIndex = 0;
    }

    /**
     * Ignores positions outside 0..RouteSize-1 and repeat selections. Otherwise it highlights the
     * new dot and clears the old one.
     */
    private void setCurrentDot(int position) {
        if (position < 0 || position > RouteSize - 1 || currentIndex == position) {
            return;
        }
        dots[position].setImageResource(R.drawable.text_round_gray);
        dots[currentIndex].setImageResource(R.drawable.text_black_ccc_white_round);
        currentIndex = position;
    }

    /**
     * Paired with onPause, so analytics counts the time spent on this tab under the same page
     * name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("导游主页>服务内容");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("导游主页>服务内容");

    }

    /**
     * Unregisters through getActivity(), the same activity that registered the receiver in
     * initReceiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        Log.w("devlog", "服务推荐 onDestroyView ");
    }


    /**
     * Shows one tag per FeeDesc. Checked fees use a blue background and blue text; unchecked fees
     * use a plain background, grey text and a strike-through.
     */
    class FeeDescAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return feeInfos == null ? 0 : feeInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return feeInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row keeps its holder in the view tag, so the lookup in FeeHolder runs
            // only once per inflated row.
            FeeHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_custom_main_tag, viewGroup, false);
                holder = new FeeHolder(view);
                view.setTag(holder);
            } else {
                holder = (FeeHolder) view.getTag();
            }

            holder.tvTag.setText(feeInfos.get(i).getFeeName());
            // Both branches set the strike-through flag explicitly, so a recycled row never keeps
            // the flag from its previous fee.
            if (feeInfos.get(i).isChecked()) {
                holder.tvTag.setBackgroundResource(R.drawable.btn_more_blue);
                holder.tvTag.setPaintFlags(holder.tvTag.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvTag.setTextColor(Color.parseColor("#3399ff"));
            } else {
                holder.tvTag.setBackgroundResource(R.drawable.text_white_black_round);
                holder.tvTag.setPaintFlags(holder.tvTag.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvTag.setTextColor(Color.parseColor("#999999"));
            }

            return view;
        }
    }

    /**
     * Holds the tag TextView, so rebinding a row needs no findViewById call.
     */
    static class FeeHolder {
        TextView tvTag;

        FeeHolder(View view) {
            tvTag = (TextView) view.findViewById(R.id.tvItem_custom_main_tag);

        }

    }

    /**
     * Mutable pair of a fee label and whether the guide's fee string includes it; wrapFeeDescData
     * sets the flag and the grid reads it.
     */
    static class FeeDesc {
        String feeName;
        boolean isChecked;

        FeeDesc(String feeName, boolean isChecked) {
            this.feeName = feeName;
            this.isChecked = isChecked;
        }

        String getFeeName() {
            return feeName;
        }

        boolean isChecked() {
            return isChecked;
        }

        void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

    /**
     * Shows one row per entry in commentInfos, with name, content, date, five stars, avatar,
     * optional photo strip and optional reply.
     */
    class CommentsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return commentInfos == null ? 0 : commentInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return commentInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CommentHolder viewHolder;
            if (view == null) {
                // Uses the inflater saved in onCreateView, so rows can only be built after the
                // view exists.
                view = inflater.inflate(R.layout.item_comment, viewGroup, false);
                viewHolder = new CommentHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (CommentHolder) view.getTag();
            }
            final CommentInfo comment = commentInfos.get(i);
            viewHolder.tvName.setText(comment.getNickname());
            viewHolder.tvComment.setText(comment.getContent());
            final long date = comment.getCreateTime();
            // getCreateTime is treated as epoch milliseconds and formatted as year/month/day in
            // the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date dt = new Date(date);
            String sDateTime = sdf.format(dt);
            viewHolder.tvDate.setText(sDateTime);
            // Each star lights when the rating reaches its number, so a fractional rating rounds
            // down. For example, 3.5 lights stars 1 to 3.
            double star = comment.getStar();
            Log.w("devlog", "star = " + star);
            viewHolder.star1.setImageResource(star >= 1 ? R.drawable.star_red_big : R.drawable.star_null_big);
            viewHolder.star2.setImageResource(star >= 2 ? R.drawable.star_red_big : R.drawable.star_null_big);
            viewHolder.star3.setImageResource(star >= 3 ? R.drawable.star_red_big : R.drawable.star_null_big);
            viewHolder.star4.setImageResource(star >= 4 ? R.drawable.star_red_big : R.drawable.star_null_big);
            viewHolder.star5.setImageResource(star >= 5 ? R.drawable.star_red_big : R.drawable.star_null_big);

            //头像
            Log.w("devlog", "头像 ：" + comment.getAvatar());
            // An empty avatar and the one fixed address compared here both get the local icon. Any
            // other URL is loaded with a size suffix and falls back to the same icon on error.
            if (!TextUtils.isEmpty(comment.getAvatar())) {
                if (comment.getAvatar().equals("http://image.cdn.example/default_icon.png")) {
                    // Cancels any Picasso load still pending for this recycled ImageView, so it
                    // cannot overwrite the local icon later.
                    Picasso.with(getActivity()).cancelRequest(viewHolder.ivIcon);
                    viewHolder.ivIcon.setImageResource(R.drawable.mine_icon_square);
                } else {
                    Picasso.with(getActivity()).load(comment.getAvatar() + MyTools.qiniu1_150()).placeholder(R.drawable.mine_icon_square).
                            error(R.drawable.mine_icon_square).into(viewHolder.ivIcon);
                }
            } else {
                Picasso.with(getActivity()).cancelRequest(viewHolder.ivIcon);
                viewHolder.ivIcon.setImageResource(R.drawable.mine_icon_square);
            }
            //显示相片
            if (TextUtils.isEmpty(comment.getPhoto())) {
                // Collapses the photo strip when there is no photo string, so a recycled row does
                // not keep an earlier comment's pictures.
                viewHolder.gridPics.setVisibility(View.GONE);
            } else {
                viewHolder.gridPics.setVisibility(View.VISIBLE);
                // Photo URLs arrive as one comma-separated string, and each part becomes one
                // picture in the strip.
                final String[] pics = comment.getPhoto().split(",");
                viewHolder.gridPics.setAdapter(new RecyclerCommentPics_Adapter(getActivity(), new MyCommentInfo(pics, comment.getContent()), MyTools.getScreenWith(getActivity()), true));
            }
            //导游回复
            String _reply = comment.getReplyContent();
            // Visibility is set in both branches, because recycled rows may come from a comment
            // with the opposite state.
            if (TextUtils.isEmpty(_reply)) {
                viewHolder.tvGuideComment.setVisibility(View.GONE);
            } else {
                viewHolder.tvGuideComment.setVisibility(View.VISIBLE);
                viewHolder.tvGuideComment.setText("我的回复 : " + _reply);
            }
            return view;
        }
    }

    /**
     * Caches every view in a comment row, and sets up the photo list once when the row is
     * inflated.
     */
    private static class CommentHolder {
        private TextView tvName, tvDate, tvComment;
        private TextView tvGuideComment;
        private ImageView ivIcon;
        private RecyclerView gridPics;
        private ImageView star1, star2, star3, star4, star5;

        CommentHolder(View v) {
            tvName = (TextView) v.findViewById(R.id.tvItem_comment_name);
            tvDate = (TextView) v.findViewById(R.id.tvItem_comment_date);
            tvComment = (TextView) v.findViewById(R.id.tvItem_comment_content);
            ivIcon = (ImageView) v.findViewById(R.id.ivItem_comment_icon);
            gridPics = (RecyclerView) v.findViewById(R.id.gridItem_comment_pics);
            // The photo RecyclerView scrolls sideways; the layout manager is set once per inflated
            // row, not on each bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext());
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

}
