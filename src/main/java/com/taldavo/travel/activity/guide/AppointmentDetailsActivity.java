/*
 * Shows one order passed in from the order list and lets the guide call the tourist or book the
 * order. getIntentData reads the Serializable "data" extra, initView fills the text views and head
 * image from it, and onClick dispatches to a phone call or to appointmentNow. A booking posts the
 * same parameters as taking an order from the list; when the server answers OK the screen closes
 * with RESULT_OK, which makes the list reload.
 */
package com.taldavo.travel.activity.guide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.model.Order;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.MyAlertDialog;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only tv_title is looked up when no order was passed; the other views are found and filled
     * only when order is set.
     */
    TextView tv_title, tv_order_no, tv_begin_adr, tv_end_adr, tv_begin_time, tv_end_time, tv_total_time, tv_money, tv_tel, tv_intention, tv_is_car;
    ImageView iv_head;
    Order order;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_appointment_details);
    }

    @Override
    public void getIntentData() {
        // Cast back from the extra the list screen put under "data"; null when that extra is
        // absent.
        order = (Order) getIntent().getSerializableExtra("data");
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("预约详情");
        // With no order, only the title is set and the detail views keep their layout text.
        if (order != null) {
            tv_order_no = (TextView) findViewById(R.id.tv_order_no);
            tv_order_no.setText(order.touristNick);
            tv_begin_adr = (TextView) findViewById(R.id.tv_begin_adr);
            tv_begin_adr.setText("出发地：" + order.beginAdr);
            tv_end_adr = (TextView) findViewById(R.id.tv_end_adr);
            tv_end_adr.setText("目的地：" + order.endAdr);
            tv_begin_time = (TextView) findViewById(R.id.tv_begin_time);
            tv_begin_time.setText("出发时间：" + order.beginTime);
            tv_end_time = (TextView) findViewById(R.id.tv_end_time);
            tv_end_time.setText("结束时间：" + order.endTime);
            tv_total_time = (TextView) findViewById(R.id.tv_total_time);
            tv_total_time.setText("计划时长：" + order.totalTime);
            tv_money = (TextView) findViewById(R.id.tv_money);
            tv_money.setText("导游费用：" + order.money);
            tv_tel = (TextView) findViewById(R.id.tv_tel);
            tv_tel.setText("联系游客：" + order.tel);
            iv_head = (ImageView) findViewById(R.id.iv_head);
            // The image loader fetches the head picture from the order's url and sets it on the
            // view asynchronously.
            ImageLoader.getInstance().displayImage(order.url, iv_head);
            tv_intention = (TextView) findViewById(R.id.tv_intention);
            tv_intention.setText("意向景点：" + order.intention);
            tv_is_car = (TextView) findViewById(R.id.tv_is_car);
            tv_is_car.setText("是否用车：" + order.getIsCar());
        }
    }

    @Override
    public void initLinstener() {
        back();
        // Both views share onClick, which tells them apart by view id.
        findViewById(R.id.iv_call).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);

    }

    @Override
    public void initData() {
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_call:
               PPApplication.getInstance().call(this,order.tel);
                break;
            case R.id.btn_sure:
                //预约
                appointmentNow();
                break;
            default:
                break;
        }

    }

    //预约
    private void appointmentNow() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<String, String>();
        // The uid is sent as a string together with the order number and state 1, the same request
        // getOrder sends from the list screen.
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
                    // A missing "return" key reads as an empty string and fails the check; a reply
                    // other than OK shows nothing and the screen stays open.
                    if (res.optString("return").equals("OK")) {
                        MyAlertDialog.showAlertView(getSelf(), 0, "提示", "预约成功！请及时和游客联系，合理安排行程", "确认", "", new MyAlertDialog.OnAlertViewClickListener() {
                            @Override
                            public void right() {
                            }

                            // Returning RESULT_OK lets the list screen, which started this one
                            // with request code 1, fetch its orders again.
                            @Override
                            public void left() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params);

    }


}
