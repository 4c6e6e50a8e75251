/*
 * Lets the user pick a place by searching Baidu points of interest within one city, then returns
 * the choice to the caller. The searcher is set up with the intent's hint and type and the app's
 * current city. Each text change or city change runs a new keyword search, and its listener
 * rebuilds the list. Tapping a row writes the city and a "name(address)" string into the starting
 * intent and finishes with RESULT_OK.
 */
package com.taldavo.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceAddressActivity extends BaseActivity {
	private EditText et_search;
	private ListView lv_address;
	/**
	 * Request code for ChoiceCityActivity, matched in onActivityResult.
	 */
	protected static final int CHOICE_CITY = 0;
	private TextView tv_city;
	/**
	 * Maximum number of results per search; only the first page is ever requested.
	 */
	private int pageSize = 20;
	private String city;
	private PoiSearch search;
	/**
	 * When 1, the city label ignores taps, so the search stays locked to the starting city.
	 */
	private int type = 0;
	private String hint;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_choice_address);
		// initSearcher also reads hint, which initView places on the search box, and starts a
		// first search.
		initSearcher();
	}

	private void initSearcher() {
		hint = getIntent().getStringExtra("hint");
		type = getIntent().getIntExtra("type", 0);
		city = PPApplication.getInstance().currentCity;
		Log.d("city", city);
		search = PoiSearch.newInstance();
		search.setOnGetPoiSearchResultListener(poiListener);
		// With the city itself as keyword, the first list shows places matching the city name.
		search(city);
	}

	/**
	 * An empty key, such as after the box is cleared, falls back to the city name, so a search
	 * never runs with an empty keyword.
	 */
	private void search(String key) {
		if (TextUtils.isEmpty(key)) {
			key = city;
		}
		search.searchInCity(new PoiCitySearchOption().city(city).pageCapacity(
				pageSize).keyword(key));
	}

	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult result) {
			// When getAllPoi gives null, the list is cleared rather than left showing the previous
			// results.
			List<PoiInfo> allPoi = result.getAllPoi();
			if (allPoi != null) {
				// Each hit is flattened to a map with "address" and "name" keys, the only two
				// fields that the adapter and the returned string use.
				List<Map<String, String>> addressList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < allPoi.size(); i++) {
					PoiInfo p = allPoi.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("address", p.address);
					map.put("name", p.name);
					addressList.add(map);
				}
				lv_address.setAdapter(new AddressAdapter(addressList));
			} else {
				lv_address.setAdapter(null);
			}

		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};

	@Override
	public void initView() {
		lv_address = (ListView) findViewById(R.id.lv_address);
		tv_city = (TextView) findViewById(R.id.tv_city);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint(hint);
		tv_city.setText(PPApplication.getInstance().currentCity);
	}

	@Override
	public void initLinstener() {
		back();
		tv_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged first, so a search with the old city
				// runs before the chooser opens.
				if (type != 1) {
					et_search.setText("");
					startActivityForResult(new Intent(getSelf(),
							ChoiceCityActivity.class), CHOICE_CITY);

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
				// Runs a new search on every edit, one request per keystroke.
				search(s.toString());
			}
		});
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reuses the intent that started this screen to carry the result back.
				Intent intent = getIntent();
				intent.putExtra("city", city);
				intent.putExtra("address", (String) lv_address.getAdapter()
						.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void initData() {
	}

	class ViewHolder {
		TextView tv_address, tv_name;
	}

	@SuppressLint("InflateParams")
	class AddressAdapter extends BaseAdapter {
		private List<Map<String, String>> addressList;

		public AddressAdapter(List<Map<String, String>> addressList) {
			this.addressList = addressList;
		}

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public String getItem(int position) {
			// Builds the text returned to the caller; e.g. name "A" and address "B" give "A(B)".
			return addressList.get(position).get("name") + "("
					+ addressList.get(position).get("address") + ")";
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler here uses position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once with their views cached in a ViewHolder tag, then reused when
			// the list recycles them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_address,
						null);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_address.setText(addressList.get(position).get("address"));
			holder.tv_name.setText(addressList.get(position).get("name"));
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == CHOICE_CITY) {
			// The chosen city becomes both the search city and the keyword, and is the city later
			// returned with the address.
			city = data.getStringExtra("city");
			tv_city.setText(city);
			search(city);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the searcher created in initSearcher.
		search.destroy();
	}
}
