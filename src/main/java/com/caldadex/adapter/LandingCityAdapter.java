/*
 * Feeds a single ListView for picking a city: three fixed header rows (current location, up to
 * three recent cities, and a grid of popular cities) come before the alphabetical city list, so
 * list position p maps to mInfos index p - 3. getItemViewType gives each header its own view type
 * and all city rows a fourth, so a recycled view is only passed back to the case whose holder its
 * tag carries. Every clickable city, in whichever row it sits, is reported through the one
 * OnItemClickListener passed to the constructor. The inner HostAdapter fills the popular-city grid
 * from the same host list the outer adapter holds.
 */
package com.caldadex.adapter;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.infos.ThreecodeCityInfo;

import java.util.ArrayList;

/**
 * 城市列表的适配器，布局复杂，请注意修改位置是否正确
 */
public class LandingCityAdapter extends BaseAdapter {

    /**
     * Alphabetical cities shown from position 3 onward; the constructor reads its size to create
     * map, so it must be non-null there.
     */
    private ArrayList<ThreecodeCityInfo> mInfos;
    /**
     * Popular cities for the grid header; null hides that header.
     */
    private ArrayList<ThreecodeCityInfo> mInfosHost;
    /**
     * Recent cities; at most the first three are shown.
     */
    private ArrayList<ThreecodeCityInfo> mInfosHistory;
    private OnItemClickListener mListener;
    /**
     * City found by location; when null, getView replaces it with a placeholder named "定位失败" that
     * has no three-code.
     */
    private ThreecodeCityInfo mLocationCity;

    private ArrayMap<String, String> map;
    private StringBuilder builder;

    /**
     * View type ids must lie between 0 and getViewTypeCount() - 1, as BaseAdapter requires.
     */
    private static final int TYPE_ONE = 0;
    private static final int TYPE_TWO = 1;
    private static final int TYPE_THREE = 2;
    private static final int TYPE_FORE = 3;

    public LandingCityAdapter(ArrayList<ThreecodeCityInfo> infos,
                              ArrayList<ThreecodeCityInfo> infosHost, ArrayList<ThreecodeCityInfo> mInfosHistory,
                              OnItemClickListener listener, ThreecodeCityInfo locationCity) {
        this.mInfos = infos;
        this.mInfosHost = infosHost;
        this.mInfosHistory = mInfosHistory;
        this.mListener = listener;
        this.mLocationCity = locationCity;
        builder = new StringBuilder();
        map = new ArrayMap<>(this.mInfos.size());
    }

    @Override
    public int getCount() {
        // Counts the three header rows on top of the cities; e.g. 10 cities give 13 rows.
        return mInfos == null ? 0 : mInfos.size() + 3;//三个自定义的头布局
    }

    @Override
    public Object getItem(int i) {
        // Header positions have no item and return null; position 5 returns mInfos.get(2).
        return i < 3 ? null : mInfos.get(i - 3);//三个自定义的头布局
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 each get their own type; every later position shares TYPE_FORE.
        int type;
        if (position == 0) {
            type = TYPE_ONE;
        } else if (position == 1) {
            type = TYPE_TWO;
        } else if (position == 2) {
            type = TYPE_THREE;
        } else {
            type = TYPE_FORE;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct types above; the ListView then only passes getView a
        // convertView of the same type, which is why each case can cast the view's tag to its own
        // holder class.
        return 4;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        MyHolder holder;
        switch (type) {
            case TYPE_ONE: //定位
                // The location row is inflated anew on every call and ignores convertView, so it
                // needs no holder.
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_landingcity_location, null);
                if (mLocationCity == null) {
                    // A missing location is replaced once by a placeholder city, and the field
                    // keeps that placeholder for later binds.
                    mLocationCity = new ThreecodeCityInfo();
                    mLocationCity.setCityName("定位失败");
                }
                TextView tvCity = (TextView) view.findViewById(R.id.tvItem_landingCity_locaiton);
                tvCity.setText(mLocationCity.getCityName());
                tvCity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping does nothing unless the city has a three-code, which the
                        // placeholder lacks.
                        if (!TextUtils.isEmpty(mLocationCity.getThreeCode())) {
                            mListener.onItemClick(mLocationCity);
                        }
                    }
                });
                break;
            case TYPE_TWO: //历史城市
                HistoryHolder holderHistory;
                if (view == null) {
                    view = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_landingcity_history, null);
                    holderHistory = new HistoryHolder(view);
                    view.setTag(holderHistory);
                } else {
                    holderHistory = (HistoryHolder) view.getTag();
                }
                // With no recent cities, both the label and the row of slots are hidden.
                if (mInfosHistory == null || mInfosHistory.size() == 0) {
                    holderHistory.tvTag.setVisibility(View.GONE);
                    holderHistory.linParent.setVisibility(View.GONE);
                } else {
                    holderHistory.tvTag.setVisibility(View.VISIBLE);
                    holderHistory.linParent.setVisibility(View.VISIBLE);
                    // Unused slots are made INVISIBLE rather than GONE, so the filled slots keep
                    // their positions.
                    if (mInfosHistory.size() == 1) {
                        holderHistory.tvHistory1.setText(mInfosHistory.get(0).getCityName());
                        holderHistory.tvHistory2.setVisibility(View.INVISIBLE);
                        holderHistory.tvHistory3.setVisibility(View.INVISIBLE);
                    } else if (mInfosHistory.size() == 2) {
                        holderHistory.tvHistory1.setText(mInfosHistory.get(0).getCityName());
                        holderHistory.tvHistory2.setText(mInfosHistory.get(1).getCityName());
                        holderHistory.tvHistory2.setVisibility(View.VISIBLE);
                        holderHistory.tvHistory3.setVisibility(View.INVISIBLE);
                    } else if (mInfosHistory.size() == 3) {
                        holderHistory.tvHistory1.setText(mInfosHistory.get(0).getCityName());
                        holderHistory.tvHistory2.setText(mInfosHistory.get(1).getCityName());
                        holderHistory.tvHistory3.setText(mInfosHistory.get(2).getCityName());
                        holderHistory.tvHistory2.setVisibility(View.VISIBLE);
                        holderHistory.tvHistory3.setVisibility(View.VISIBLE);
                    }
                    // All three listeners are set whatever the list size; slots 2 and 3 are
                    // invisible when the list is shorter, and invisible views receive no touch
                    // events, so get(1) and get(2) are only reached when those entries exist.
                    holderHistory.tvHistory1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onItemClick(mInfosHistory.get(0));
                        }
                    });
                    holderHistory.tvHistory2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onItemClick(mInfosHistory.get(1));
                        }
                    });
                    holderHistory.tvHistory3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onItemClick(mInfosHistory.get(2));
                        }
                    });
                }
                break;
            case TYPE_THREE: //热门城市 host
                GridHolder gridHolder;
                if (view == null) {
                    view = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_landingcity_host, null);
                    gridHolder = new GridHolder(view);
                    view.setTag(gridHolder);
                } else {
                    gridHolder = (GridHolder) view.getTag();
                }
                // A null host list hides the grid and its label; an empty list shows the label
                // above an empty grid.
                if (mInfosHost == null) {
                    gridHolder.gridView.setVisibility(View.GONE);
                    gridHolder.tvTag.setVisibility(View.GONE);
                } else {
                    gridHolder.gridView.setVisibility(View.VISIBLE);
                    gridHolder.tvTag.setVisibility(View.VISIBLE);
                    // A new HostAdapter is set on each bind, so the grid reads mInfosHost afresh.
                    gridHolder.gridView.setAdapter(new HostAdapter());
                }
                break;
            case TYPE_FORE: //正常list
                if (view == null) {
                    view = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_landingcity_normal, null);
                    holder = new MyHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (MyHolder) view.getTag();
                }

                // Offset by the three header rows.
                ThreecodeCityInfo info = mInfos.get(i - 3);//三个自定义的头布局

                // Each city carries its own flag saying whether it opens a letter section;
                // otherwise the tag is set to GONE so a recycled row drops its old header.
                if (info.isShowTag()) {
                    holder.tvTag.setText(info.getFirstLetter());
                    holder.tvTag.setVisibility(View.VISIBLE);
                } else {
                    holder.tvTag.setVisibility(View.GONE);
                }

                holder.tvCity.setText(info.getCityName());

                // The listener reads mInfos at click time, using the captured position i.
                holder.tvCity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onItemClick(mInfos.get(i - 3));
                    }
                });
                break;
        }

        return view;
    }

    /**
     * Views of a normal city row: the name and its optional letter header.
     */
    private static class MyHolder {

        private TextView tvCity;
        private TextView tvTag;

        MyHolder(View view) {
            tvCity = (TextView) view.findViewById(R.id.tvItem_landingCity_city);
            tvTag = (TextView) view.findViewById(R.id.tvItem_landingCity_tag);
        }
    }

    /**
     * Views of the recent-cities row: its label, three fixed slots, and the container that is
     * hidden when the list is empty.
     */
    private static class HistoryHolder {

        private TextView tvTag;
        private TextView tvHistory1;
        private TextView tvHistory2;
        private TextView tvHistory3;
        private LinearLayout linParent;

        HistoryHolder(View view) {

            tvTag = (TextView) view.findViewById(R.id.tvItem_landingCity_historyTag);
            tvHistory1 = (TextView) view.findViewById(R.id.tvItem_landingCity_history1);
            tvHistory2 = (TextView) view.findViewById(R.id.tvItem_landingCity_history2);
            tvHistory3 = (TextView) view.findViewById(R.id.tvItem_landingCity_history3);
            linParent = (LinearLayout) view.findViewById(R.id.linItem_landingCity_history);
        }
    }

    /**
     * Views of the popular-cities row: the grid and its label.
     */
    private static class GridHolder {
        private GridView gridView;
        private TextView tvTag;

        GridHolder(View view) {
            gridView = (GridView) view.findViewById(R.id.gridItem_landingCity);
            tvTag = (TextView) view.findViewById(R.id.tvItem_landing_hostTag);
        }
    }

    /**
     * Inner (non-static) so it can read mInfosHost and mListener from the enclosing adapter;
     * getView builds a new one each time it binds the grid row.
     */
    private class HostAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null host list gives an empty grid.
            return mInfosHost == null ? 0 : mInfosHost.size();
        }

        @Override
        public Object getItem(int i) {
            return mInfosHost.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            HostHolder holder;
            // Grid cells are recycled the same way as the outer rows, by the holder kept in each
            // view's tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_text_landing, null);
                holder = new HostHolder(view);
                view.setTag(holder);
            } else {
                holder = (HostHolder) view.getTag();
            }

            holder.tvCity.setText(mInfosHost.get(i).getCityName());
            holder.tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the popular city at the clicked cell's position.
                    mListener.onItemClick(mInfosHost.get(i));
                }
            });
            return view;
        }
    }

    /**
     * Holds the single text view of a popular-city cell.
     */
    private class HostHolder {
        private TextView tvCity;

        HostHolder(View view) {
            tvCity = (TextView) view.findViewById(R.id.tvitem_landing_host);
        }
    }

    /**
     * Receives the city the user picked from any row; click handlers call it on the UI thread.
     */
    public interface OnItemClickListener {
        void onItemClick(ThreecodeCityInfo info);
    }

}
