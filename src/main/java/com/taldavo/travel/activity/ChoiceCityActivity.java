/*
 * Lets the user pick a city, or a province when type is 1, and returns the name to the caller.
 * Choices come from a hot-list grid or from a full, letter-indexed list parsed from the city.xml
 * asset. After layout, analytic hands the asset to PullProvince, whose handler message delivers
 * the parsed names. setAdapter then gives each name a pinyin initial as its sort key, sorts the
 * list and builds the adapter. The side bar jumps to a letter's section, the search box filters
 * the sorted list, and any tap writes "city" into the starting intent and finishes with RESULT_OK.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.AreaAdapter;
import com.taldavo.travel.adapter.CityAdapter;
import com.taldavo.travel.model.Area;
import com.taldavo.travel.utils.CharacterParser;
import com.taldavo.travel.utils.PullProvince;
import com.taldavo.travel.view.PinyinComparator;
import com.taldavo.travel.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChoiceCityActivity extends BaseActivity {
	ListView lv_city;
	GridView gv_hot_city;
	EditText et_search;
	TextView tv_title;
	TextView tv_normal_city;
	AreaAdapter adapter;
	CityAdapter hotAdapter;
	SideBar sideBar;
	/**
	 * -1 when the intent carries no type; 1 switches the heading and hot grid to provinces.
	 */
	private int type;
	TextView tv_hot;
	String city;
	String[] hotCity = { "北京", "上海", "南京", "杭州", "苏州", "广州", "重庆", "宁波",
			"西安", "无锡", "天津", "深圳", "成都", "武汉", "沈阳", "济南", "大连", "昆明", "合肥",
			"唐山" };
	String[] hotProvince = { "全国", "天津", "黑龙江", "吉林", "辽宁", "北京", "内蒙古",
			"新疆", "甘肃", "宁夏", "青海", "河南", "河北", "陕西", "山东", "山西", "江苏",
			"浙江", "安徽", "湖南", "湖北", "四川", "重庆", "云南", "贵州", "广西", "广东",
			"福建", "江西", "上海", "香港", "澳门", "台湾", "海南", "西藏" };
	/**
	 * Collects parsed names, then is replaced by the sorted list in setAdapter.
	 */
	List<Area> areas = new ArrayList<Area>();
	CharacterParser characterParser;
	PinyinComparator pinyinComparator;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_choice_city);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	@Override
	public void getIntentData() {
		city = PPApplication.getInstance().currentCity;
		type = getIntent().getIntExtra("type", -1);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择城市");

		tv_normal_city = (TextView) findViewById(R.id.tv_normal_city);
		tv_normal_city.setText(city);
		gv_hot_city = (GridView) findViewById(R.id.gv_hot_city);
		tv_hot = (TextView) findViewById(R.id.tv_hot);
		if (type == 1) {
			tv_hot.setText("按省份筛选");
		} else {
			tv_hot.setText("热门城市");
		}
		et_search = (EditText) findViewById(R.id.et_search);
		lv_city = (ListView) findViewById(R.id.lv_city);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// Gives focus to tv_1 rather than the search box when the screen opens.
		findViewById(R.id.tv_1).requestFocus();
		// Parsing is posted to the list's queue, so it runs after initView returns rather than
		// inside it.
		lv_city.post(new Runnable() {
			@Override
			public void run() {
				analytic();
			}
		});
	}

	@Override
	public void initLinstener() {
		back();
		gv_hot_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = getIntent();
				// Returns the tapped grid label itself, so in province mode a province name comes
				// back under the "city" key.
				intent.putExtra("city", hotAdapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// 列表点击事件
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = getIntent();
				intent.putExtra("city", adapter.getItem(position).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// A result of -1 means there is no row for that letter, and the list stays where
				// it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_city.setSelection(position);
				}
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					// The hot grid is shown only while the box is empty and is hidden while a
					// filter is typed.
					findViewById(R.id.layout_hot).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.layout_hot).setVisibility(View.GONE);
				}
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}
		});
	}

	@Override
	public void initData() {
		// Chooses which fixed array fills the grid; the heading set in initView follows the same
		// type test.
		if (type == 1) {
			hotAdapter = new CityAdapter(this, hotProvince);
		} else {
			hotAdapter = new CityAdapter(this, hotCity);
		}
		gv_hot_city.setAdapter(hotAdapter);
	}

	private void analytic() {
		try {
			// The handler is created on the main thread, where analytic runs, so the parsed list
			// and setAdapter are handled there.
			PullProvince provider = new PullProvince(new Handler(
					new Handler.Callback() {
						@SuppressWarnings("unchecked")
						@Override
						public boolean handleMessage(Message msg) {
							// 8193: the city list has been parsed
							if (msg.what == 8193) {
								List<Object> result = (List<Object>) msg.obj;
								for (Object p : result) {
									// Only String entries become Areas; other parsed objects are
									// skipped.
									if (p instanceof String) {
										Area area = new Area();
										area.setName((String) p);
										areas.add(area);
									}
								}
								setAdapter(areas);
								return false;
							} else {
								return false;
							}
						}
					}));
			// Any failure opening or parsing the asset is only printed, leaving the list empty.
			provider.getProvinces(getResources().getAssets().open("city.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorted full list that filterData searches and restores when the box is cleared.
	 */
	List<Area> sourceDateList = new ArrayList<Area>();

	private void setAdapter(List<Area> data) {
		sourceDateList = filledData(data);
		Collections.sort(sourceDateList, pinyinComparator);
		adapter = new AreaAdapter(this, sourceDateList);
		// areas now refers to the same sorted list as sourceDateList.
		areas = sourceDateList;
		lv_city.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 为ListView填充数据
	 */
	private List<Area> filledData(List<Area> ls) {
		List<Area> mSortList = new ArrayList<Area>();

		for (int i = 0; i < ls.size(); i++) {
			Area m = new Area();
			m.setName(ls.get(i).getName());
			m.setContactsSortKey(ls.get(i).getContactsSortKey());
			// The sort key is the first pinyin letter in upper case; e.g. pinyin starting
			// "beijing" gives "B", and anything outside A to Z is grouped under "#".
			String pinyin = characterParser.getSelling(ls.get(i).getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				m.setContactsSortKey(sortString);
			} else {
				m.setContactsSortKey("#");
			}
			mSortList.add(m);
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		System.out.println("filterStr:" + filterStr);
		List<Area> filterDateList = new ArrayList<Area>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses the full list itself, which is then re-sorted in place.
			filterDateList = sourceDateList;
		} else {
			filterDateList.clear();
			for (Area m : sourceDateList) {
				String name = m.getName();
				// A city matches if the typed text occurs anywhere in its name or begins its
				// pinyin; e.g. "bei" matches a name whose pinyin starts with "bei".
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr)) {
					filterDateList.add(m);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);
		// updateListView swaps the adapter's data without replacing the adapter, so the side bar's
		// section lookup keeps using the same object.
		adapter.updateListView(filterDateList);
	}

}
