/*
 * Shows the list of saved creations with three entries. The beat and mixer entries open
 * ActivityMyRecording with folderName "Beat" or "Output", the name MainActivity records into, and
 * the ringtone entry opens AudioOutputActivity. Every entry first checks ViewUtils.isConsentGiven
 * and does nothing without consent.
 */
package com.prisario.mix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.base.BaseActivity;
import com.prisario.ringtone.activity.AudioOutputActivity;
import com.lb.library.AndroidUtil;

import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

public class MyCreationActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_my_creation;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back_my_creation);
        toolbar.setTitle(R.string.my_creation);
        // The toolbar's back icon uses the same path as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCreationActivity.this.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        rootView.findViewById(R.id.item_dj_mixer).setOnClickListener(this);
        rootView.findViewById(R.id.item_ringtone).setOnClickListener(this);
        rootView.findViewById(R.id.item_beat_music).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int vid = v.getId();
        String str;
        String str2;
        if (vid == R.id.item_beat_music) {
            // Without consent the tap is ignored and nothing opens.
            if (!ViewUtils.isConsentGiven()) {
                return;
            }
            intent = new Intent(this, ActivityMyRecording.class);
            str = "folderName";
            str2 = "Beat";
            intent.putExtra(str, str2);
            startActivity(intent);
        } else if (vid == R.id.item_dj_mixer) {
            if (!ViewUtils.isConsentGiven()) {
                return;
            }
            intent = new Intent(this, ActivityMyRecording.class);
            str = "folderName";
            str2 = "Output";
            intent.putExtra(str, str2);
            startActivity(intent);
        } else if (vid == R.id.item_ringtone && ViewUtils.isConsentGiven()) {
            AndroidUtil.start(this, AudioOutputActivity.class);
        }
    }
}
