/*
 * Supplies the two tabs of a guide home pager, with titles taken from tabTitles by position.
 * Position 0 builds the first fragment from services, routes, order date, decor info and comments.
 * Any other position builds the second fragment from basic info, the decor tag, stories and the
 * story count. All the data is captured in the constructor and passed in when getItem builds a
 * fragment.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.caldadex.fragment.GuideHome_One_Fragment;
import com.caldadex.fragment.GuideHome_Two_Fragment;
import com.caldadex.tools.infos.CommentInfo;
import com.caldadex.tools.infos.GuideBasicInfo;
import com.caldadex.tools.infos.GuideDecorInfo;
import com.caldadex.tools.infos.GuideOrderDate_Info;
import com.caldadex.tools.infos.GuideServicesInfo;
import com.caldadex.tools.infos.MyStoryInfo;
import com.caldadex.tools.infos.RoutePagerInfo;

import java.util.ArrayList;

public class GuideHome_PagerAdapter extends FragmentPagerAdapter {
	/**
	 * Must match both the length of tabTitles and the two branches in getItem.
	 */
	final int PAGE_COUNT = 2;
	private String tabTitles[] = new String[]{"服务内容", "关于TA"};
	private Context context;
	private ArrayList<GuideServicesInfo> servicesInfos;
	private ArrayList<RoutePagerInfo> routesInfos;
	private GuideOrderDate_Info orderDateInfo;
	private ArrayList<CommentInfo> commentInfos;
	private GuideDecorInfo gInfo;
	private int commentTotal;
	private GuideBasicInfo mBasicInfo;
	private ArrayList<MyStoryInfo> mMyStoryInfos;
	private int storyNum = 0;

	public GuideHome_PagerAdapter(FragmentManager fm, Context context, ArrayList<GuideServicesInfo> servicesInfos,
								  ArrayList<RoutePagerInfo> routesInfos, GuideOrderDate_Info orderDateInfo, GuideDecorInfo gInfo,
								  ArrayList<CommentInfo> commentInfos, int commentTotal, GuideBasicInfo mBasicInfo,
								  ArrayList<MyStoryInfo> mMyStoryInfos,int storyNum) {
		super(fm);
		this.context = context;
		this.servicesInfos = servicesInfos;
		this.routesInfos = routesInfos;
		this.orderDateInfo = orderDateInfo;
		this.gInfo = gInfo;
		this.commentInfos = commentInfos;
		this.commentTotal = commentTotal;
		this.mBasicInfo = mBasicInfo;
		this.mMyStoryInfos = mMyStoryInfos;
		this.storyNum=storyNum;
	}

	@Override
	public Fragment getItem(int position) {
		// Every position other than 0 goes to the second fragment, which calls gInfo.getTag(), so
		// gInfo must not be null for that tab.
		return position == 0 ?
				GuideHome_One_Fragment.newInstance(servicesInfos, routesInfos, orderDateInfo, gInfo, commentInfos, commentTotal)
				: GuideHome_Two_Fragment.newInstance(mBasicInfo, gInfo.getTag(), mMyStoryInfos,storyNum);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions beyond 1 would fall outside tabTitles and throw; getCount keeps the pager
		// within 0 and 1.
		return tabTitles[position];
	}
}
