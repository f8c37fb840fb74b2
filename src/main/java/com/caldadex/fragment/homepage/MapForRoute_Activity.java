/*
 * Shows a multi-day route on a 2D map with a strip for choosing the day. infos holds one entry per
 * day, each a list of stops, taken from the "data" intent extra. dayIndex is the selected strip
 * position: 0 means all days, and n means infos.get(n - 1). setMapView redraws the markers for the
 * current dayIndex, either one marker per day at that day's first stop or one per stop of the
 * chosen day. In single-day mode, tapping a marker fills and fades in the scenic panel, and
 * tapping the panel opens ScenicDetail_Activity for the stop last shown. The MapView needs the
 * activity's lifecycle calls, which the overrides forward to it.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.ArrayBranchs_Info;
import com.caldadex.tools.infos.BranchsInfo;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MapForRoute_Activity extends AppCompatActivity implements AMap.InfoWindowAdapter {

	private MapView mapView;
	private AMap mMap;
	private View infoWindowView;
	private LinearLayout linScenic;
	private RecyclerView recyclerDay;
	private TextView tvContent, tvName, tvPlayhours;
	private ImageView ivPic, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5;

	/**
	 * Shared by the marker drawing, the marker click and the strip adapter. Element i appears at
	 * strip position i + 1.
	 */
	private ArrayList<ArrayBranchs_Info> infos;

	/**
	 * 0 selects the all-days view, and any larger value is a 1-based strip position. setMapView,
	 * the click listener and the highlighting all read it.
	 */
	private int dayIndex = 0;

	/**
	 * The stop last shown in the panel, which the panel's click handler reads. Being static, it is
	 * shared by every instance of this activity.
	 */
	private static BranchsInfo mBranchs;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_routedetail_map);
		initView();
		// 此方法必须重写
		mapView.onCreate(savedInstanceState);
		if (mMap == null) {
			mMap = mapView.getMap();
		}
		// infos is read before setMapView and the adapter, because both index into it.
		infos = getIntent().getParcelableArrayListExtra("data");
		// Makes the map ask this activity for marker info windows through getInfoWindow and
		// getInfoContents.
		mMap.setInfoWindowAdapter(this);
		setMapView();
		recyclerDay.setAdapter(new RouteMap_RecyclerAdapter());
	}

	private void setMapView() {
		if (dayIndex > 0) {  // 显示一天的
			setMarkerForDay();
		} else { // 第一个 显示所有的
			// 隐藏景点内容
			Animation animation = new AlphaAnimation(1f, 0f);
			animation.setDuration(500);
			linScenic.setAnimation(animation);
			linScenic.setVisibility(View.GONE);
			// 更新
			mMap.clear();
			LatLng latLng = null;
			for (int i = 0; i < infos.size(); i++) {
				ArrayBranchs_Info info = infos.get(i);
				// Each day is represented by its first stop. A day whose coordinates are blank is
				// skipped, but labels come from the loop index, so the third day is still labelled
				// D3 when the second is skipped.
				String latitude = info.getBranchsArray().get(0).getLatitude();
				String longitude = info.getBranchsArray().get(0).getLongitude();
				if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))
					continue;
				latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
				Log.w("hurry", "设置地图:" + i + "   经纬度：" + latLng.toString());

				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(latLng);
				markerOption.snippet(info.getBranchsArray().get(0).getScenicName()).visible(true);
				markerOption.draggable(true);
				View view = getLayoutInflater().inflate(R.layout.marker_map, null);
				TextView tvDay = (TextView) view.findViewById(R.id.tvMarker_routemap);
				tvDay.setText("D" + (i + 1));
				// The marker icon is rendered from a small inflated layout that carries the day
				// label.
				markerOption.icon(BitmapDescriptorFactory.fromView(view));
				mMap.addMarker(markerOption);
			}
			// The listener is installed only on this branch. onCreate starts with dayIndex 0 and
			// so takes this branch, which installs the listener before any day can be picked.
			mMap.setOnMarkerClickListener(listener);
			// The camera centres on the last marker added, at zoom level 9, when there is one.
			if (latLng != null)
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 9));
		}

	}

	/**
	 * Returns the position of the first stop whose name equals the marker's snippet. With
	 * duplicate names the first one wins, and with no match it falls back to 0.
	 */
	private int getMarkerIndex(ArrayBranchs_Info info, String scenicName) {
		ArrayList<BranchsInfo> _info = info.getBranchsArray();
		for (int i = 0; i < _info.size(); i++) {
			String _s = _info.get(i).getScenicName();
			if (scenicName.equals(_s))
				return i;
		}
		return 0;
	}

	/**
	 * Shows every stop of the selected day. Labels are 1-based list positions, so a skipped stop
	 * leaves a gap in the numbering.
	 */
	private void setMarkerForDay() {
		mMap.clear();
		LatLng latLng = null;
		ArrayBranchs_Info arrayBranchsInfo = infos.get(dayIndex - 1);
		ArrayList<BranchsInfo> branchsInfos = arrayBranchsInfo.getBranchsArray();
		for (int i = 0; i < branchsInfos.size(); i++) {
			BranchsInfo info = branchsInfos.get(i);
			String latitude = info.getLatitude();
			String longitude = info.getLongitude();
			if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))
				continue;
			Log.w("hurry", "设置地图:" + i);
			latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(latLng);
			markerOption.snippet(info.getScenicName()).visible(true);
			markerOption.draggable(true);
			View view = getLayoutInflater().inflate(R.layout.marker_map, null);
			TextView tvDay = (TextView) view.findViewById(R.id.tvMarker_routemap);
			tvDay.setText((i + 1) + "");
			markerOption.icon(BitmapDescriptorFactory.fromView(view));
			mMap.addMarker(markerOption);
		}
		// The camera centres on the last stop drawn, at zoom 9, and does not move when no stop has
		// coordinates.
		if (latLng != null)
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 9));
	}


	AMap.OnMarkerClickListener listener = new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(final Marker marker) {
			Log.w("hurry", "onMarkerClick  dayIndex=" + dayIndex);
			// Marker clicks fill the panel only for a single day. Returning false leaves the click
			// unconsumed, so the map's default handling still runs.
			if (dayIndex > 0) {
				ArrayBranchs_Info arrayBranchsInfo = infos.get(dayIndex - 1);
				int index = getMarkerIndex(arrayBranchsInfo, marker.getSnippet());
				BranchsInfo branchsInfo = arrayBranchsInfo.getBranchsArray().get(index);
				showScenic(branchsInfo);
			}
			return false;
		}
	};

	private void showScenic(BranchsInfo branchsInfo) {
		mBranchs = branchsInfo;

		// Each star is red when the rating reaches its number. For example, 3.5 gives three red
		// stars and two empty ones.
		double star = branchsInfo.getStar();
		ivStar1.setImageResource(star >= 1 ? R.drawable.star_red_big : R.drawable.star_null_big);
		ivStar2.setImageResource(star >= 2 ? R.drawable.star_red_big : R.drawable.star_null_big);
		ivStar3.setImageResource(star >= 3 ? R.drawable.star_red_big : R.drawable.star_null_big);
		ivStar4.setImageResource(star >= 4 ? R.drawable.star_red_big : R.drawable.star_null_big);
		ivStar5.setImageResource(star >= 5 ? R.drawable.star_red_big : R.drawable.star_null_big);

		// The picture loads only for a URL longer than one character; otherwise the image view
		// keeps what it showed before.
		if (branchsInfo.getScenicImages() != null && branchsInfo.getScenicImages().length() > 1) {
			Picasso.with(this)
					.load(branchsInfo.getScenicImages() + MyTools.qiniu1_150())
					.placeholder(R.drawable.placeholder_150)
					.into(ivPic);
		}

		tvName.setText(branchsInfo.getScenicName());
		String hours = branchsInfo.getAdviseTime();
		// The label is empty when there is no suggested visiting time.
		tvPlayhours.setText(TextUtils.isEmpty(hours) ? "" : "建议游玩时间:" + branchsInfo.getAdviseTime());

		linScenic.setVisibility(View.VISIBLE);
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(400);
		// The panel fades in over 400ms.
		linScenic.setAnimation(animation);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Both callbacks fill and return the same single view with the marker's snippet, so only
		// one info window's content exists at a time.
		tvContent.setText(marker.getSnippet());
		return infoWindowView;
	}

	@Override
	public View getInfoContents(Marker marker) {
		tvContent.setText(marker.getSnippet());
		return infoWindowView;
	}

	private void initView() {

		infoWindowView = getLayoutInflater().inflate(R.layout.map_infowindow, null);
		tvContent = (TextView) infoWindowView.findViewById(R.id.tvContent_map_infowindow);

		findViewById(R.id.ivBack_routemap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		recyclerDay = (RecyclerView) findViewById(R.id.recycler_routemap);
		MyTools.setRecyclerLin2(this, recyclerDay);
		mapView = (MapView) findViewById(R.id.map_routedetail);


		linScenic = (LinearLayout) findViewById(R.id.lin_routemap_scenic);
		linScenic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mBranchs == null)
					return;
				Intent intent = new Intent(MapForRoute_Activity.this, ScenicDetail_Activity.class);
				// The scenic id is stored as a string and parsed to an int here; fromType 2 marks
				// this screen as the sender.
				intent.putExtra("scenicId", Integer.valueOf(mBranchs.getScenicId()));
				intent.putExtra("scenicType", mBranchs.getScenicType());
				intent.putExtra("scenicImage", mBranchs.getScenicImages());
				intent.putExtra("fromType", 2);
				startActivity(intent);
			}
		});
		ivPic = (ImageView) findViewById(R.id.iv_routemap_scrnicPic);
		tvName = (TextView) findViewById(R.id.tv_routemap_scenicName);
		tvPlayhours = (TextView) findViewById(R.id.tv_routemap_playHours);
		ivStar1 = (ImageView) findViewById(R.id.ivStar_routemap_1);
		ivStar2 = (ImageView) findViewById(R.id.ivStar_routemap_2);
		ivStar3 = (ImageView) findViewById(R.id.ivStar_routemap_3);
		ivStar4 = (ImageView) findViewById(R.id.ivStar_routemap_4);
		ivStar5 = (ImageView) findViewById(R.id.ivStar_routemap_5);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();// 必须要写
		MobclickAgent.onPageStart("行程地图");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPageEnd("行程地图");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);// 必须要写
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		setContentView(R.layout.view_null);
	}

	/**
	 * recycler的适配器
	 */
	private class RouteMap_RecyclerAdapter extends RecyclerView.Adapter<RouteMap_RecyclerAdapter.DayHolder> {

		@Override
		public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = getLayoutInflater().inflate(R.layout.item_routemap_textview, parent, false);
			return new DayHolder(view);
		}

		@Override
		public void onBindViewHolder(final DayHolder holder, final int position) {
			// Position 0 is labelled as all days. Any other position shows the day field of the
			// first stop in infos[position - 1].
			holder.tvDay.setText(position == 0 ? "全部" : ("第" + infos
					.get(position - 1).getBranchsArray().get(0).getDay() + "天"));
			// The item whose position equals dayIndex gets the highlighted background.
			holder.tvDay.setBackgroundResource(position == dayIndex ? R.drawable.text_blue_3 : R.drawable.text_touming_3);
			holder.tvDay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is read at click time rather than captured at bind time, so it
					// matches the item's current place. notifyDataSetChanged rebinds every item to
					// move the highlight, and the map is then redrawn.
					dayIndex = holder.getAdapterPosition();
					notifyDataSetChanged();
					setMapView();
				}
			});
		}

		@Override
		public int getItemCount() {
			// Adds one extra item for the all-days entry, so three days give four items.
			return infos == null ? 0 : infos.size() + 1;
		}

		class DayHolder extends RecyclerView.ViewHolder {
			TextView tvDay;

			DayHolder(View itemView) {
				super(itemView);
				// The item layout's root view is itself the TextView.
				tvDay = (TextView) itemView;
			}
		}
	}
}
