/*
 * Two checkboxes show and change the order and comment reminder flags kept in MessageSetting.
 * initView sets each box from the stored value before initLinstener attaches the listener, so
 * those first setChecked calls write nothing back. Every later toggle is saved at once.
 */
package com.taldavo.travel.activity;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.MessageSetting;

/**
 * 提醒项目
 * 
 */
public class RemindProjectActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView tv_title;
    private CheckBox cb_order, cb_comment;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_remind_project);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("提醒项目");
        cb_order = (CheckBox) findViewById(R.id.cb_order);
        cb_comment = (CheckBox) findViewById(R.id.cb_comment);

        cb_order.setChecked(MessageSetting.getInstance().getOrderMessage());
        cb_comment.setChecked(MessageSetting.getInstance().getCommentMessage());
    }

    @Override
    public void initLinstener() {
        back();
        cb_comment.setOnCheckedChangeListener(this);
        cb_order.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves both boxes, so it dispatches on the view id; any other id changes
        // nothing.
        switch (buttonView.getId()) {
            case R.id.cb_comment:
                MessageSetting.getInstance().setCommentMessage(isChecked);
                break;
            case R.id.cb_order:
                MessageSetting.getInstance().setOrderMessage(isChecked);
                break;
            default:
                break;
        }
    }
}
