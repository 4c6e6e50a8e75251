/*
 * Fetches one news feed and shows it as an auto-scrolling image banner above a list. initData
 * posts the request. On a response whose "result" is 1, it reads the "data" object and turns its
 * "carousel" entries into cover URLs for initViewPager. It turns the "list" entries into NewsInfo
 * items for a new NewsInfoAdapter. Each part is applied only when its array exists and is
 * non-empty, so a missing part leaves that view as it was. Banner paging starts in onResume and
 * stops in onPause.
 */
package com.taldavo.travel.activity;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.NewsInfoAdapter;
import com.taldavo.travel.model.NewsInfo;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.NetworkImageHolderView;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻资讯
 * Shows news of type "1" from HttpUrl.NEW_INFO: a carousel banner on top and a list below.
 */
public class NewsInfoActivity extends BaseActivity {
    private TextView tv_title;
    private ListView lv_news_info;
    private NewsInfoAdapter adapter;
    /**
     * Null until the first response with a non-empty "list"; each such response builds a new list
     * and a new adapter around it.
     */
    private List<NewsInfo> list;
    private List<ImageView> imgs;
    private ConvenientBanner banner;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_news_info);
    }

    @Override
    public void getIntentData() {

    }

    @Override
    public void initView() {
        lv_news_info = (ListView) findViewById(R.id.lv_news_info);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("新闻资讯");
        banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
    }

    @Override
    public void initLinstener() {
        back();
    }

    @Override
    public void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        // A failed request goes to the empty onError, so the banner and list simply stay blank
        // with no message.
        OkHttpClientManager.inputAsyn(this, HttpUrl.NEW_INFO, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Any other result value, or a missing key, for which optInt gives 0, skips
                    // all parsing and leaves the screen unchanged.
                    if (object.optInt("result") == 1) {
                        JSONObject obj = object.optJSONObject("data");
                        //设置viewPager数据
                        JSONArray carouselArray = obj.optJSONArray("carousel");
                        if (carouselArray != null && carouselArray.length() > 0) {
                            List<String> urls = new ArrayList<String>();
                            for (int i = 0; i < carouselArray.length(); i++) {
                                // Only the "cover" field of each carousel entry is used, and the
                                // array order becomes the page order.
                                urls.add(carouselArray.optJSONObject(i).optString("cover"));
                            }
                            initViewPager(urls);
                        }

                        JSONArray array = obj.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            list = new ArrayList<NewsInfo>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                NewsInfo info = new NewsInfo();
                                info.id = item.optInt("id");
                                info.cover = item.optString("cover");
                                // "creatr_time" is read under that exact key and stored in the
                                // field of the same name, so both must match what the server
                                // sends.
                                info.creatr_time = item.optString("creatr_time");
                                info.subhead = item.optString("subhead");
                                info.title = item.optString("title");
                                list.add(info);
                            }
                            adapter = new NewsInfoAdapter(getSelf(), list);
                            lv_news_info.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, params);

    }

    /**
     * Each URL becomes one banner page, with the creator building a NetworkImageHolderView per
     * page; taps on pages do nothing because the click listener is empty.
     */
    private void initViewPager(List<String> urls) {
        banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, urls)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The interval is in milliseconds, so pages advance every 5 seconds while the screen is in
        // front.
        banner.startTurning(5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止翻页
        banner.stopTurning();
    }
}
