/*
 * Shows a read-only "processing" status chosen by the "state" extra: 0 is the refund view, and 1
 * is the payment-received view, which also relabels the name field.
 */
package com.taldavo.travel.activity;

import android.text.Html;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;

/**
 * 查看状态
 * 
 */
public class SeeStateActivity extends BaseActivity {
	TextView tv_state, tv_title, tv_name;
	int state = 0;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_see_state);
	}

	@Override
	public void getIntentData() {
		// A missing extra gives -1, which matches neither branch in initView, so the title and
		// texts keep their layout values.
		state = getIntent().getIntExtra("state", -1);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_state=(TextView) findViewById(R.id.tv_state);
		if(state==0){
			tv_title.setText("查看退款");
			String label = "<font color='#6D6D6D'>退款状态：</font>";
			String stateText = "<font color='#FF8332'>处理中...</font>";
			// Html.fromHtml renders the font tags, so the label and the status text get separate
			// colors.
			tv_state.setText(Html.fromHtml(label + stateText));
		}else if(state==1){
			tv_title.setText("查看到账");
			String label = "<font color='#6D6D6D'>付款状态：</font>";
			String stateText = "<font color='#FF8332'>处理中...</font>";
			tv_state.setText(Html.fromHtml(label + stateText));
			tv_name.setText("付款人：");
		}
	}

	@Override
	public void initLinstener() {
		back();
	}

	@Override
	public void initData() {

	}
}
