/*
 * Searches places by keyword, city by city, with paging and fallbacks, and returns the tapped
 * PoiInfo under "searchResult" with result code 0. The search button resets all search state and
 * searches page 0 in the caller's city, or in "" if none was passed. PoiSearchResultListener
 * drives the fallback chain. When a named city finds nothing, or fewer than 10 places, it retries
 * once with city "". When the keyword is ambiguous, it walks the suggested cities one by one. As a
 * last resort it adds a placeholder entry holding the typed text. Scrolling to the end fetches the
 * next page with the same option, but only when at least 10 places are listed.
 */
package com.telvano.contactcard.ui.remind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.view.ShowPlaceLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class RemindAddPlaceSearchActivity extends Activity implements View.OnClickListener {

    private EditText et_search_content;
    private ShowPlaceLoadMoreListView splmlv;
    private PlaceSearceAdapter placeSearchAdapter;
    /**
     * Every result for the current search, across pages and fallback cities; list positions index
     * into it.
     */
    private List<PoiInfo> allPoi;
    private PoiSearch mPoiSearch;
    /**
     * One option object per search, mutated in place by the listener (city) and by load-more
     * (page), so follow-up requests keep the keyword.
     */
    private PoiCitySearchOption option;
    private String search_content;
    private TextView tv_back;
    private ProgressBar pb;
    /**
     * Placeholder entry; null means it has not yet been added for this search, so it is added at
     * most once per search.
     */
    private PoiInfo poi;
    private ImageView iv_search;
    /**
     * Page number for load-more; reset to 0 by each new search.
     */
    private int load_index = 0;
    /**
     * Set when a load-more page is requested, so result handling knows to close the list's loading
     * footer.
     */
    private boolean isLoading = false;
    private ImageView iv_delete;
    /**
     * Position in the suggested city list currently being searched.
     */
    private int indexOfSuggestCity = 0;
    /**
     * Starting place passed by the caller; given city "" when absent, so the city checks in the
     * listener compare against a string.
     */
    private PoiInfo currentPlace;
    /**
     * Allows the single retry with city "" after a not-found result in a named city.
     */
    private boolean isFirst;
    /**
     * Marks that the retry with city "" after a short result list has been made, so it happens at
     * most once per search.
     */
    private boolean isLast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_discovery_remindplace_search);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new PoiSearchResultListener());

        currentPlace = (PoiInfo) getIntent().getParcelableExtra("currentPlace");
        if (currentPlace == null) {
            currentPlace = new PoiInfo();
            currentPlace.city = "";
        }

        tv_back = (TextView) findViewById(R.id.tv_remind_placesearch_back);
        et_search_content = (EditText) findViewById(R.id.et_remind_placesearch_content);
        iv_search = (ImageView) findViewById(R.id.iv_remind_placesearch_search);
        splmlv = (ShowPlaceLoadMoreListView) findViewById(R.id.splmlv_remind_placesearch);
        pb = (ProgressBar) findViewById(R.id.pb_remind_placesearch);
        iv_delete = (ImageView) findViewById(R.id.iv_remind_placesearch_delete);

        tv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        allPoi = new ArrayList<>();
        placeSearchAdapter = new PlaceSearceAdapter();
        splmlv.setAdapter(placeSearchAdapter);
        splmlv.setOnLoadMoreListener(new ShowPlaceLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void loadingMore() {
                // Fewer than 10 collected means no more pages are requested: with 7 places the
                // footer closes at once. With 10 or more, the next page is fetched using the
                // current option's city and keyword.
                if (allPoi.size() >= 10) {
                    isLoading = true;
                    ++load_index;
                    option.pageNum(load_index);
                    search(option);
                } else {
                    splmlv.completeLoadMore();
                }
            }
        });
        splmlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Returns whatever row was tapped, including the typed-text placeholder, which has
                // no location.
                data.putExtra("searchResult", allPoi.get(position));
                RemindAddPlaceSearchActivity.this.setResult(0, data);
                finish();
            }
        });
        et_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text to clear.
                if (TextUtils.isEmpty(s)) {
                    iv_delete.setVisibility(View.GONE);
                } else {
                    iv_delete.setVisibility(View.VISIBLE);
                }
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search_content.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_remind_placesearch_search:
                // search
                search_content = et_search_content.getText().toString();
                if (TextUtils.isEmpty(search_content)) {
                    ToastUtils.showToast(this, "请输入搜索内容", Toast.LENGTH_SHORT);
                    return;
                }
                // Resets per-search state before the new query; installing a fresh listener also
                // discards the previous search's suggested cities.
                poi = null;
                isFirst = true;
                isLast = false;
                load_index = 0;
                indexOfSuggestCity = 0;
                allPoi.clear();
                mPoiSearch.setOnGetPoiSearchResultListener(new PoiSearchResultListener());
                // Empties the visible list right away, before any result arrives.
                placeSearchAdapter.notifyDataSetChanged();
                pb.setVisibility(View.VISIBLE);

                option = new PoiCitySearchOption();
                // Searches the caller's city first; it is "" when no starting place was passed.
                option.city(currentPlace.city);  //所在城市，比如地图定位到北京，搜索默认城市使用北京
                option.pageNum(load_index);
                option.keyword(search_content);
                ToastUtils.showToast(this, "初次搜索城市：" + currentPlace.city, Toast.LENGTH_SHORT);
                this.search(option);

                break;
            case R.id.tv_remind_placesearch_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Asynchronous; results arrive in PoiSearchResultListener.onGetPoiResult.
     */
    private void search(PoiCitySearchOption option) {
        mPoiSearch.searchInCity(option);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the search object before the activity goes away.
        mPoiSearch.destroy();
        super.onDestroy();
    }

    class PlaceSearceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allPoi.size();
        }

        @Override
        public Object getItem(int position) {
            return allPoi.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(RemindAddPlaceSearchActivity.this, R.layout.item_place, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_place_name);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_place_address);
                viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_place_check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_address.setText(allPoi.get(position).address);
            viewHolder.tv_name.setText(allPoi.get(position).name);
            // The check icon from the shared row layout is always hidden here.
            viewHolder.iv_check.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            ImageView iv_check;
            TextView tv_name, tv_address;
        }
    }

    class PoiSearchResultListener implements OnGetPoiSearchResultListener {

        /**
         * Cities suggested after an ambiguous keyword; null until then. Each search installs a new
         * listener, so this is per search.
         */
        private List<CityInfo> suggestCityList;

        @Override
        public void onGetPoiResult(PoiResult result) {
            // A null or not-found result ends the spinner and footer, then tries the fallbacks.
            if (result == null
                    || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                if (pb.isShown()) {
                    pb.setVisibility(View.GONE);
                }

                if (isLoading) {
                    splmlv.completeLoadMore();
                }

                // First fallback: a named city with no suggestions gets one retry across city "",
                // which isFirst limits to once per search.
                if (!"".equals(currentPlace.city) && suggestCityList == null && isFirst) {
                    isFirst = false;
                    option.city("");
                    ToastUtils.showToast(RemindAddPlaceSearchActivity.this, "在有收到PoiInfo.city，" +
                            "且第一次搜索到多于10条数据时，滑到底了。再在“” 搜索", Toast.LENGTH_SHORT);
                    search(option);
                } else {

                    if (suggestCityList == null) {
                        ToastUtils.showToast(RemindAddPlaceSearchActivity.this, "请使用更详细的关键字进行搜索", Toast.LENGTH_SHORT);
                    }
                    // Steps through the suggestions: with 3 cities the index goes 0, 1, 2, then
                    // falls through to the placeholder.
                    if (suggestCityList != null && indexOfSuggestCity < suggestCityList.size() - 1) {
                        indexOfSuggestCity+=1;
                        option.city(suggestCityList.get(indexOfSuggestCity).city);
                        ToastUtils.showToast(RemindAddPlaceSearchActivity.this, "在建议的下个城市："
                                + suggestCityList.get(indexOfSuggestCity).city + "中查找到", Toast.LENGTH_LONG);
                        search(option);
                    } else {
                        // When every option is used up, the typed text is offered once as a
                        // selectable entry.
                        if (poi == null) {
                            poi = new PoiInfo();
                            poi.name = "没找到你的位置? 直接使用:";
                            poi.address = search_content;
                            allPoi.add(poi);
                            placeSearchAdapter.notifyDataSetChanged();
                        }
                        ToastUtils.showToast(RemindAddPlaceSearchActivity.this, "无更多结果", Toast.LENGTH_LONG);
                    }
                }
                return;
            } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // New results are appended, so each fallback city adds to the list rather than
                // replacing it.
                allPoi.addAll(result.getAllPoi());

                // A named city that yields fewer than 10 places is searched once more with city
                // "". Say 4 results: the retry's places are appended after those 4.
                if (!"".equals(currentPlace.city) && suggestCityList == null
                        && allPoi.size() < 10 && !isLast) {
                    isLast = true;
                    option.city("");
                    ToastUtils.showToast(RemindAddPlaceSearchActivity.this, "在有收到PoiInfo.city时，" +
                            "且第一次搜索出的结果不足10条时，再在“”中搜索", Toast.LENGTH_SHORT);
                    search(option);
                } else {
                    if (suggestCityList != null) {
                        // With suggestions, the next suggested city is searched while fewer than
                        // 10 are collected. The early return defers the list refresh until enough
                        // results arrive or the last city is reached.
                        if (allPoi.size() < 10 && indexOfSuggestCity < suggestCityList.size() - 1) {
                            ++indexOfSuggestCity;
                            option.city(suggestCityList.get(indexOfSuggestCity).city);
                            ToastUtils.showToast(RemindAddPlaceSearchActivity.this, "在建议的下个城市："
                                    + suggestCityList.get(indexOfSuggestCity).city + "中查找到", Toast.LENGTH_SHORT);
                            search(option);
                            return;
                        }
                    } else {
                        if (allPoi.size() < 10) {
                            ToastUtils.showToast(RemindAddPlaceSearchActivity.this, "请使用更详细的关键字进行搜索", Toast.LENGTH_SHORT);
                        }
                    }
                    // Otherwise the list is refreshed, the spinner hidden and any load-more footer
                    // closed.
                    ToastUtils.showToast(RemindAddPlaceSearchActivity.this, "更新List", Toast.LENGTH_SHORT);
                    placeSearchAdapter.notifyDataSetChanged();
                    if (pb.isShown()) {
                        pb.setVisibility(View.GONE);
                    }
                    if (isLoading) {
                        splmlv.completeLoadMore();
                    }
                }
            } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                // An ambiguous keyword restarts the search in the first suggested city. Later
                // not-found or short results then move through the rest.
                suggestCityList = result.getSuggestCityList();
                indexOfSuggestCity = 0;
                ToastUtils.showToast(RemindAddPlaceSearchActivity.this, "在建议城市："
                        + suggestCityList.get(indexOfSuggestCity).city + "中查找到", Toast.LENGTH_LONG);
                option.city(suggestCityList.get(indexOfSuggestCity).city);
                search(option);
            } else {
                // Any other error just stops the progress indicators and reports no result.
                if (pb.isShown()) {
                    pb.setVisibility(View.GONE);
                }
                if (isLoading) {
                    splmlv.completeLoadMore();
                }
                ToastUtils.showToast(RemindAddPlaceSearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            // Detail results only produce a toast: the name and address on success, a not-found
            // message otherwise.
            if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastUtils.showToast(RemindAddPlaceSearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showToast(RemindAddPlaceSearchActivity.this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT);

            }
        }
    }

}
