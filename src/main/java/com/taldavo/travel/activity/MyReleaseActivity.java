/*
 * Loads the signed-in user's list of Release entries from HttpUrl.NOT_IMPR and shows it in a
 * ListView, with a header label that opens ReleasedActivity. initData is the only loader. It needs
 * a connection, empties any current adapter and shows the loading dialog. It then posts the user
 * type and id, and on success builds a fresh ReleaseAdapter from the parsed JSON. A RESULT_OK
 * arriving in onActivityResult runs initData again, so the list reloads.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.ReleaseAdapter;
import com.taldavo.travel.model.Release;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyReleaseActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title,tv_right;
    private ListView lv_my_release;
    /**
     * Null until the first successful response, which is why initData checks it before clearing;
     * each later response replaces it with a new instance.
     */
    private ReleaseAdapter adapter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_my_release);
    }

    @Override
    public void getIntentData() {

    }

    @Override
    public void initView() {
        lv_my_release = (ListView) findViewById(R.id.lv_my_release);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的评价");
        tv_right = (TextView)findViewById(R.id.tv_right);
        tv_right.setText("已评价");
    }

    @Override
    public void initLinstener() {
        back();
        tv_right.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // With no connection nothing is requested and the current rows stay on screen.
        if (NetUtils.isConnectedMsg(this)) {
            // Clearing first keeps old rows from showing while the new request is in flight; if
            // the request then fails they stay cleared.
            if(adapter!=null){
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            showLoadingDialog();
            Map<String, String> params = new HashMap<>();
            params.put("tags", UserManager.getInstance().getUserType());
            // The numeric id is turned into a string by concatenation, e.g. a uid of 42 is sent as
            // "42".
            params.put("id", UserManager.getInstance().getUid() + "");
            OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.NOT_IMPR, new OkHttpClientManager.ResultCallback<String>() {

                // The loading dialog shown in initData is closed here, not in onError or
                // onResponse.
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
                        Gson gson = new Gson();
                        // The response must be a JSON array of Release objects. Any parse failure
                        // is caught, leaves the list empty and shows the net error.
                        List<Release> list = gson.fromJson(response, new TypeToken<List<Release>>() {
                        }.getType());
                        // A new adapter is set rather than the old one refilled, so the field
                        // always points at the adapter the ListView is using.
                        adapter = new ReleaseAdapter(MyReleaseActivity.this, list);
                        lv_my_release.setAdapter(adapter);
                    } catch (Exception e) {
                        MyToast.showNetError(getSelf());
                    }

                }
            }, params);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right:
                startActivity(new Intent(this,ReleasedActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including a cancel, leaves the list as it is.
        if(resultCode == RESULT_OK){
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
