/*
 * Shows a guide's fee explanation, refund policy, service list and route plan list, all taken from
 * the fragment's arguments, and opens GuideInfo_Activity when the info row is tapped. onCreateView
 * inflates the layout once and keeps it in mView, then initViews binds the widgets and sets up
 * both RecyclerViews. Only after that are the Bundle keys "guideId", "info", "route_info" and
 * "guideInfo" read. setViews, setServicesList and setRoutesList each run only when their argument
 * is non-null, so a missing key leaves that section empty. No network work happens here.
 */
package com.caldadex.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.adapter.RecyclerGuideRoutes_Adapter;
import com.caldadex.adapter.RecyclerGuideService_Adapter;
import com.caldadex.fragment.homepage.GuideInfo_Activity;
import com.caldadex.tools.RecycleViewDivider;
import com.caldadex.tools.infos.AllRoutesInfo;
import com.caldadex.tools.infos.GuideDecorInfo;
import com.caldadex.tools.infos.GuideServicesInfo;

import java.util.ArrayList;

public class Frag_Guide_Three extends Fragment {
    /**
     * Cached across onCreateView calls, so a recreated fragment view reuses the same inflated
     * layout and its widgets.
     */
    private View mView;
    private RecyclerView recyclerService, recyclerPlay;
    private TextView tvRefund, tvRefundType, tvFeeExp;
    private LinearLayout linInfo;// 导游更多信息
    private RecyclerGuideService_Adapter adapterServices;
    private RecyclerGuideRoutes_Adapter adapterRoutes;
    /**
     * Defaults to 0 when the "guideId" key is absent, and is forwarded unchanged to
     * GuideInfo_Activity.
     */
    private int guideId = 0;
    private ArrayList<GuideServicesInfo> servicesInfos;
    private ArrayList<AllRoutesInfo> allRoutesInfos;
    private GuideDecorInfo gInfo;
    /**
     * Held in a field so the divider is added only once; initViews runs on every onCreateView over
     * the same cached view, and without this check each call would stack another decoration.
     */
    private RecyclerView.ItemDecoration playDivider;

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.frag_guidedetail_three, null);
        }
        // Must come before the argument handling below, because setViews and the list setters
        // write to widgets that are assigned here.
        initViews();

        Bundle bundle = getArguments();
        guideId = bundle.getInt("guideId", 0);
        servicesInfos = bundle.getParcelableArrayList("info");
        allRoutesInfos = bundle.getParcelableArrayList("route_info");
        Log.w("hurry", "onCreateView:" + guideId);
        gInfo = bundle.getParcelable("guideInfo");
        if (gInfo != null) {
            setViews();
        }
        if (servicesInfos != null) {
            Log.w("hurry", "服务不为空");
            setServicesList();
        }
        if (allRoutesInfos != null) {
            setRoutesList();
        }
        return mView;
    }

    private void setViews() {
        // Builds three numbered lines; for example, itemHours 8, extraFee 100 and mealFee 50 give
        // service time 8 hours, overtime 100 yuan per hour and a meal fee of 50 yuan.
        tvFeeExp.setText("1.导游服务时间：" + gInfo.getItemHours() + "小时." + "\n" +
                "2.导游服务超时费用：" + gInfo.getExtraFee() + "元/小时." + "\n3.游客不愿共同进餐，收取餐费：" + gInfo.getMealFee() + "元.");
        // The policy text is stored with "&" as a separator, so "a&b" is shown as two lines.
        tvRefund.setText(gInfo.getRefundPolicy().replaceAll("&", "\n"));
        tvRefundType.setText(gInfo.getRefundType());
    }

    private void initViews() {
        tvRefund = (TextView) mView.findViewById(R.id.tv_guidedetail_refund);
        tvRefundType = (TextView) mView.findViewById(R.id.tv_guidedetail_refundType);
        tvFeeExp = (TextView) mView.findViewById(R.id.tv_guidedetail_feeExp);
        linInfo = (LinearLayout) mView.findViewById(R.id.linear_guidedetail_info);
        // to 导游详细信息
        linInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GuideInfo_Activity.class);
                // Reads guideId when the click happens, not when the listener is created, so it
                // sees the value set after initViews returned.
                intent.putExtra("guideId", guideId);
                startActivity(intent);
            }
        });
        //   导游服务
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerService = (RecyclerView) mView.findViewById(R.id.recycler_guidedetail_services);
        recyclerService.setLayoutManager(linearLayoutManager);
        recyclerService.setHasFixedSize(true);
        //   导游行程规划
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerPlay = (RecyclerView) mView.findViewById(R.id.recycler_guidedetail_play);
        recyclerPlay.setLayoutManager(linearLayoutManager1);
        recyclerPlay.setHasFixedSize(true);
        // The divider colour comes from the gray_shen resource.
        if (playDivider == null) {
            playDivider = new RecycleViewDivider(getActivity(), 0, 1, getResources().getColor(R.color.gray_shen));
            recyclerPlay.addItemDecoration(playDivider);
        }
    }

    private void setServicesList() {
        adapterServices = new RecyclerGuideService_Adapter(getActivity(), servicesInfos);
        recyclerService.setAdapter(adapterServices);
    }

    private void setRoutesList() {
        adapterRoutes = new RecyclerGuideRoutes_Adapter(getActivity(), allRoutesInfos);
        recyclerPlay.setAdapter(adapterRoutes);
    }
}
