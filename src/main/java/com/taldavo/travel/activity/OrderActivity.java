/*
 * Shows the signed-in user's orders in a list and lets them narrow it by status through a
 * drop-down filter opened from the title. initPOP builds the popup when the layout is set, and
 * picking a filter entry sets the state string and calls getData. getData sends the user id, type
 * tags and state to the order endpoint, and dealResult parses the JSON array into Order objects in
 * listData. onResume clears the list and reloads it, so the list is fetched again whenever the
 * screen returns to the foreground, for example after an order's detail screen closes.
 */
package com.taldavo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.OrderAdapter;
import com.taldavo.travel.model.Order;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.NoDataLayout;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    ListView lv_order,lv_order_filter;
    OrderAdapter adapter;
    /**
     * Shared by the parser, which appends to it, and by each OrderAdapter built over it; it is
     * cleared before every reload.
     */
    List<Order> listData = new ArrayList<Order>();
    /**
     * The tourist list has one more entry than the guide list, which shifts how positions map to
     * states in the filter listener.
     */
    String[] touristFilter = {"全部订单", "待接单", "待付款", "待行程", "待评价", "待回评", "已完成", "待取消", "已取消"};
    String[] guideFilter = {"全部订单", "已接单", "待行程", "待评价", "待回评", "已完成", "待取消", "已取消"};
    PopupWindow popupWindow;
    TextView tv_title;
    FilterAdapter filterAdapter;
    /**
     * Empty means no status filter; otherwise it holds the number derived from the selected filter
     * position.
     */
    private String state = "";
    private NoDataLayout noDataLayout;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_order);
        // The popup and its filter list are built here, so they exist before the title can be
        // tapped.
        initPOP();
    }

    @Override
    public void getIntentData() {

    }

    @Override
    public void initView() {
        lv_order = (ListView) findViewById(R.id.lv_order);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Matches the first filter entry, which goes with the empty state.
        tv_title.setText("全部订单");
        noDataLayout = (NoDataLayout) findViewById(R.id.layout_nodata);
        noDataLayout.setText("暂无订单");
    }

    @Override
    public void initLinstener() {
        back();
        tv_title.setOnClickListener(this);
        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderNo", adapter.getItem(position).orderNo);
                // Request code 1 is not handled in this class; the list refreshes through onResume
                // when the detail screen returns.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                popupWindow.showAsDropDown(tv_title);
                // Dims the whole window while the popup is shown; the popup's dismiss listener
                // sets the alpha back to 1.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().setAttributes(params);
                break;
        }
    }
    private void getData() {
        showLoadingDialog();
        // Empties the visible rows before the request so stale orders don't show while loading;
        // adapter is null until the first response has been parsed.
        if(listData != null && adapter != null){
            listData.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<>();
        // Type 2 users are sent as cont_id, all others as user_id, with the same uid value.
        if(UserManager.getInstance().getType()== 2){
            params.put("cont_id", UserManager.getInstance().getUid()+"");
        }else{
            params.put("user_id", UserManager.getInstance().getUid()+"");
        }
        params.put("tags", UserManager.getInstance().getUserType());
        // An empty state asks for orders in every status.
        params.put("state", state + "");

        OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.ORDER_GETALL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFilish() {
                super.onFilish();
                dismissLoadingDialog();
                // Chooses between the list and the empty-state view by the adapter's item count,
                // so a failed or empty response shows the no-data layout.
                if(adapter!=null && adapter.getCount() > 0){
                    noDataLayout.setVisibility(View.GONE);
                    lv_order.setVisibility(View.VISIBLE);
                }else{
                    noDataLayout.setVisibility(View.VISIBLE);
                    lv_order.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                dealResult(response);
            }
        }, params);


    }
    /**
     * Expects the response to be a JSON array with one object per order; the opt getters fill
     * missing keys with empty strings or 0 instead of failing.
     */
    private void dealResult(String response) {
        try {
            JSONArray array = new JSONArray(response);
            for(int i=0;i<array.length();i++){
                Order order = new Order();
                JSONObject object = array.optJSONObject(i);
                order.id = object.optInt("id");
                order.orderNo = object.optString("order_id");
                order.beginAdr = object.optString("start_city");
                order.endAdr = object.optString("end_city");
                order.beginTime = object.optString("start_time");
                order.endTime = object.optString("end_time");
                order.totalTime = object.optString("cont_time");
                order.money = object.optString("cont_price");
                order.setState(object.optString("state"));
                order.tel = object.optString("phone");
                order.guideNo = object.optString("conduct_id");
                order.guideId = object.optString("cont_id");
                order.orderTime = object.optString("create_time");
                order.url = object.optString("img");
                order.num = object.optInt("along_no");
                order.touristNick = object.optString("username");
                order.guideNick = object.optString("name");
                order.intention = object.optString("intention");
                order.isCar = object.optInt("is_car");
                listData.add(order);
            }
            // A new adapter is built and attached after each parse rather than notifying the old
            // one.
            adapter = new OrderAdapter(this, listData, 0);
            lv_order.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPOP() {
        View view = getLayoutInflater().inflate(R.layout.pop_order_filter, null);
        lv_order_filter = (ListView) view.findViewById(R.id.lv_order_filter);
        lv_order_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_title.setText(filterAdapter.getItem(position));
                // Guides' filter list has no extra entry, so their positions map straight to states
                if (position == 0)
                    state = "";
                else {
                    if (2 == UserManager.getInstance().getType()) {
                        state = position + "";
                    } else {
                        // For tourists, position 1 gives state "0" and position 2 gives "1"; for
                        // guides, position 1 gives "1".
                        state = position - 1 + "";
                    }
                }
                // Reloads before closing the popup; the dismiss listener then restores the window
                // alpha.
                getData();
                popupWindow.dismiss();
            }
        });
        // Type 1 gets the tourist list, and every other type gets the guide list.
        if(UserManager.getInstance().getType() == 1){
            filterAdapter= new FilterAdapter(this, touristFilter);
        }else{
            filterAdapter = new FilterAdapter(this, guideFilter);
        }
        lv_order_filter.setAdapter(filterAdapter);
        // Full-width popup whose height wraps the filter rows.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Setting a background drawable lets outside touches and the back key dismiss the popup on
        // older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Renders each filter label into the item_order_filter row layout.
     */
    private class FilterAdapter extends ArrayAdapter<String> {

        public FilterAdapter(Context context, String[] objects) {
            // Resource id 0 is never inflated by the superclass, because getView is overridden and
            // builds each row itself.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv_order_filter;
            // Stores the row's TextView in the view tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_order_filter, null);
                tv_order_filter = (TextView) convertView.findViewById(R.id.tv_order_filter);
                convertView.setTag(tv_order_filter);
            } else {
                tv_order_filter = (TextView) convertView.getTag();
            }
            tv_order_filter.setText(getItem(position));
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing here and again in getData makes each return to this screen start from an empty
        // list before the new fetch.
        listData.clear();
        getData();
    }
}
