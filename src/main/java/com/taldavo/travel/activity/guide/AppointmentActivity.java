/*
 * Shows a guide the orders of one city and lets them take one, either from a row's button or from
 * a detail screen. getData posts the user type, a fixed type of 2 and the city to the order-list
 * URL, and dealResult turns the reply into Order objects and a fresh adapter whose order button
 * leads to getOrder. A taken order, a booking returned by the detail screen and a newly picked
 * city all reload through getData.
 */
package com.taldavo.travel.activity.guide;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.activity.ChoiceCityActivity;
import com.taldavo.travel.adapter.NewOrdersAdapter;
import com.taldavo.travel.callback.OnGetOrderClickLinstener;
import com.taldavo.travel.model.Order;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.MyAlertDialog;
import com.taldavo.travel.view.NoDataLayout;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentActivity extends BaseActivity {
    ListView lv_appointment;
    TextView tv_title, tv_right;
    private NewOrdersAdapter adapter;
    private NoDataLayout noDataLayout;
    /**
     * Replaced by each parsed reply and handed to the same adapter, so a tapped row's position
     * indexes the matching order here.
     */
    List<Order> listData = new ArrayList<Order>();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_appointment);
    }

    @Override
    public void getIntentData() {
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("预约订单");
        tv_right = (TextView) findViewById(R.id.tv_right);
        // Starts as the app-wide current city and later holds the last picked one; reloads read
        // the city back from this view.
        tv_right.setText(PPApplication.getInstance().currentCity);
        lv_appointment = (ListView) findViewById(R.id.lv_appointment);
        noDataLayout = (NoDataLayout) findViewById(R.id.layout_nodata);
        noDataLayout.setText("暂无订单");
    }

    /**
     * Relies on tv_right and lv_appointment having been found by initView.
     */
    @Override
    public void initLinstener() {
        back();
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getSelf(), ChoiceCityActivity.class);
                // Request code 2 is matched in onActivityResult, which reads the chosen name from
                // the "city" extra.
                i.putExtra("type", 1);
                startActivityForResult(i, 2);
            }
        });
        lv_appointment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Request code 1 lets a successful booking on the detail screen, which returns
                // RESULT_OK, reload this list.
                startActivityForResult(new Intent(getSelf(), AppointmentDetailsActivity.class).putExtra("data", listData.get(position)), 1);
            }
        });

    }

    @Override
    public void initData() {
        getData(PPApplication.getInstance().currentCity);
    }

    /**
     * 获取预约订单列表
     */
    private void getData(String city) {
        if (NetUtils.isConnectedMsg(this)) {
            // The adapter is null until the first reply has been parsed; later its old rows are
            // cleared before the request is sent.
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            showLoadingDialog();
            Map<String, String> params = new HashMap<String, String>();
            params.put("tags", UserManager.getInstance().getUserType());
            params.put("type", "2");
            params.put("filter_city", city);
            OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.ORDER_LIST, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                }

                @Override
                public void onResponse(String response) {
                    dealResult(response);
                }

                @Override
                public void onFilish() {
                    super.onFilish();
                    dismissLoadingDialog();
                    // A failed or unparsable reply makes no new adapter, so this check sees the
                    // one cleared above, or null on the first load, and the no-data layout
                    // replaces the list.
                    if (adapter != null && adapter.getCount() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        lv_appointment.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        lv_appointment.setVisibility(View.GONE);
                    }
                }
            }, params);
        }
    }

    /**
     * 解析订单列表并绑定到列表
     */
    private void dealResult(String response) {
        try {
            Gson gson = new Gson();
            // Gson reads the reply as a bare JSON array of orders; a new adapter is built around
            // the new list each time.
            listData = gson.fromJson(response, new TypeToken<List<Order>>() {
            }.getType());
            adapter = new NewOrdersAdapter(this, listData);
            lv_appointment.setAdapter(adapter);
            adapter.setOnGetOrderClickLinstener(new OnGetOrderClickLinstener() {
                @Override
                public void onGetOrderClick(Order order) {
                    getOrder(order);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 抢单
     */
    private void getOrder(Order order) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<String, String>();
        // Concatenation sends the uid as a string, e.g. 42 becomes "42"; state 1 is sent here and
        // by the detail screen's booking alike.
        params.put("id", UserManager.getInstance().getUid() + "");
        params.put("order_id", order.orderNo);
        params.put("state", "1");
        OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.ORDER_SAVE, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFilish() {
                super.onFilish();
                dismissLoadingDialog();
            }

            @Override
            public void onError(Request request, Exception e) {
                MyToast.showNetError(getSelf());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // optString gives an empty string when "return" is missing, so only an
                    // explicit OK counts as success and anything else shows the failure toast.
                    if (res.optString("return").equals("OK")) {
                        MyAlertDialog.showAlertView(getSelf(), 0, "提示", "抢单成功！请及时和游客联系，合理安排行程", "确认", "", new MyAlertDialog.OnAlertViewClickListener() {
                            @Override
                            public void right() {
                            }

                            // After success the list is detached and fetched again, so it is
                            // rebuilt from a fresh reply.
                            @Override
                            public void left() {
                                //更新列表
                                lv_appointment.setAdapter(null);
                                // Reloads with the city shown in the title, the one last picked.
                                getData(tv_right.getText().toString());
                            }
                        });
                    } else {
                        MyToast.showToastShort(getSelf(), "抢单失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of either screen, changes nothing.
        if (resultCode==RESULT_OK){
            if (requestCode==1){
                // Detaching first leaves the list empty while the reload runs.
                lv_appointment.setAdapter(null);
                getData(tv_right.getText().toString());
            }else if (requestCode==2){
                String city=data.getStringExtra("city");
                tv_right.setText(city);
                // The title keeps the picked city for this query and later reloads. PPApplication's
                // currentCity is not changed here.
                getData(city);
            }

        }

    }
}
