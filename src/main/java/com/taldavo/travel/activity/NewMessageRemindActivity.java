/*
 * Mirrors three stored reminder flags in check boxes and writes each change back at once. initView
 * fills the master box from MessageSetting. The voice and vibrate boxes are filled only when the
 * master flag is on; otherwise their rows are hidden. Turning the master switch off leaves the
 * stored voice and vibrate flags untouched, so switching it back on restores them. The
 * reminder-item row opens RemindProjectActivity.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.MessageSetting;

/**
 * 消息提醒
 * The toggles are stored in MessageSetting. The new-message switch also stops or resumes JPush
 * and shows or hides the other rows.
 */
public class NewMessageRemindActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView tv_title, tv_remind_project;
    private CheckBox cb_new_message, cb_voice, cb_vibrate;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_new_message_remind);
    }

    @Override
    public void getIntentData() {

    }

    @Override
    public void initView() {
        cb_new_message = (CheckBox) findViewById(R.id.cb_new_message);
        cb_voice = (CheckBox) findViewById(R.id.cb_voice);
        cb_vibrate = (CheckBox) findViewById(R.id.cb_vibrate);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("消息提醒");
        tv_remind_project = (TextView) findViewById(R.id.tv_remind_project);

        cb_new_message.setChecked(MessageSetting.getInstance().getNewMessage());
        // When the master flag is off, the voice and vibrate boxes keep their layout defaults;
        // they are synced from MessageSetting only once the master switch is turned on.
        if (MessageSetting.getInstance().getNewMessage()) {
            cb_voice.setChecked(MessageSetting.getInstance().getVoice());
            cb_vibrate.setChecked(MessageSetting.getInstance().getVibrate());
        } else {
            showView(View.GONE);
        }
    }


    @Override
    public void initLinstener() {
        back();
        cb_vibrate.setOnCheckedChangeListener(this);
        cb_voice.setOnCheckedChangeListener(this);
        cb_new_message.setOnCheckedChangeListener(this);
        tv_remind_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remind-project text is both the row that showView hides and the tap target,
                // so it can only be opened while reminders are on.
                startActivity(new Intent(getSelf(), RemindProjectActivity.class));
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_new_message:
                MessageSetting.getInstance().setNewMessage(isChecked);
                if (isChecked) {
                    showView(View.VISIBLE);
                    // Syncing the boxes here can itself fire onCheckedChanged for cb_voice or
                    // cb_vibrate, which just writes the same stored value back.
                    cb_voice.setChecked(MessageSetting.getInstance().getVoice());
                    cb_vibrate.setChecked(MessageSetting.getInstance().getVibrate());
                    // Resume is attempted only when the push service reports it stopped, e.g.
                    // after an earlier turn-off on this screen.
                    if (JPushInterface.isPushStopped(this)) {
                        JPushInterface.resumePush(this);
                    }
                } else {
                    // Only the master flag was written above; voice and vibrate keep their stored
                    // values for when the switch is turned back on.
                    JPushInterface.stopPush(this);
                    showView(View.GONE);
                }

                break;
            case R.id.cb_voice:
                MessageSetting.getInstance().setVoice(isChecked);
                break;
            case R.id.cb_vibrate:
                MessageSetting.getInstance().setVibrate(isChecked);
                break;
        }
    }

    /**
     * The visibility is View.VISIBLE or View.GONE. The voice, vibrate and remind-project rows
     * always share one visibility.
     */
    private void showView(int visibility) {
        findViewById(R.id.layout_voice).setVisibility(visibility);
        findViewById(R.id.layout_vibrate).setVisibility(visibility);
        findViewById(R.id.tv_remind_project).setVisibility(visibility);

    }
}
