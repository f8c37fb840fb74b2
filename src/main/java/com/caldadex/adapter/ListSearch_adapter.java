/*
 * Lists search results grouped by country, with each row showing a heading and a grid of city
 * names. Each outer row gives its GridView a new inner CitysAdapter built over that group's city
 * list. Tapping a city sends an analytics event and rewrites the local search history in the
 * shared SQLiteDatabase. It then opens the guide list for that city's name and code. The heading
 * for every row depends on the searchWords given at construction.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.GuideList_Activity;
import com.caldadex.tools.DBTools;
import com.caldadex.tools.infos.SearchAllInfo;
import com.caldadex.tools.infos.SearchCityInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索定制页面 城市/目的地 列表 Adapter
 */

public class ListSearch_adapter extends BaseAdapter {
    private List<SearchAllInfo> allInfos;
    private Context mContext;
    /**
     * Shared with the inner CitysAdapter, which deletes from and inserts into the history_search
     * table on each city tap.
     */
    private SQLiteDatabase db;
    private LayoutInflater inflater;
    /**
     * Read in getView; a blank value after trim makes every row heading show the hot-search label
     * instead of the country name.
     */
    private String searchWords;

    public ListSearch_adapter(List<SearchAllInfo> allInfos, Context mContext, SQLiteDatabase db, String searchWords) {
        this.allInfos = allInfos;
        this.mContext = mContext;
        this.db = db;
        this.searchWords = searchWords;
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return allInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return allInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // Views are inflated only when there is no recycled view; a recycled view carries its
        // Holder in the tag, so the lookups happen once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_city, parent, false);
            holder = new Holder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvItem_searchList_countryName);
            holder.gvCitys = (GridView) convertView.findViewById(R.id.gvItem_searchList_cityName);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The check is made per row, so for blank search words every row gets the same heading.
        holder.tvName.setText(
                searchWords.trim().length() ==0 ? "热门搜索" : allInfos.get(position).getCountryName());
        // A new inner adapter is created on each bind, so a recycled row's grid always shows the
        // current group's cities.
        holder.gvCitys.setAdapter(new CitysAdapter(allInfos.get(position).getSearchInfos(), mContext));

        return convertView;
    }

    private static class Holder {
        private TextView tvName;
        private GridView gvCitys;
    }

    //城市列表 Adapter
    private class CitysAdapter extends BaseAdapter {
        private Context context;
        private List<SearchCityInfo> cityInfos;

        CitysAdapter(List<SearchCityInfo> cityInfos, Context context) {
            this.cityInfos = cityInfos;
            this.context = context;
        }

        @Override
        public int getCount() {
            return cityInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return cityInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_serachcity, viewGroup, false);
            TextView tvCity = (TextView) convertView.findViewById(R.id.tvItem_search_cityName);
            tvCity.setText(cityInfos.get(position).getCity());

            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //友盟统计(定制搜索搜索城市)
                    HashMap<String, String> map = new HashMap<>();
                    map.put("city",cityInfos.get(position).getCity());
                    MobclickAgent.onEventValue(context, "event_click_searchcity", map, 1);

                    //删除已有的同名搜索记录
                    int deletaNum2 = db.delete("history_search", "search_words=?", new String[]{cityInfos.get(position).getCity()});
                    Log.w("hurry", "删除条数2：" + deletaNum2);
                    //将搜索记录存到本地
                    DBTools.insertSearchWords(cityInfos.get(position).getCity(), cityInfos.get(position).getCode(), db);

                    Intent intent = new Intent(context, GuideList_Activity.class);
                    intent.putExtra("cityName", cityInfos.get(position).getCity());
                    intent.putExtra("cityCode", cityInfos.get(position).getCode());
                    // The boolean "search" extra is set to true, together with the city name and
                    // code.
                    intent.putExtra("search", true);
                    Log.w("hurry", "cityCode=" + cityInfos.get(position).getCode());
                    context.startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
