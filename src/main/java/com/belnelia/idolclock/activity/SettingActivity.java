/*
 * Builds the help list from two string-array resources and shows it in a vertical RecyclerView
 * under a toolbar with no right button. initData fills useHelpList and initView hands it to the
 * adapter, so the list must exist by the time initView runs.
 */
package com.belnelia.idolclock.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.adapter.UseHelpListAdapter;
import com.belnelia.idolclock.data.UseHelpBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页：使用帮助列表
 */
public class SettingActivity extends BaseActivity {

    private List<UseHelpBean> useHelpList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("设置页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置页面");
    }

    @Override
    protected void initData() {
        // Titles and contents pair up by index.
        String[] titles = getResources().getStringArray(R.array.use_help_titles);
        String[] contents = getResources().getStringArray(R.array.use_help_contents);
        useHelpList = new ArrayList<>();
        // The loop follows titles, so contents needs at least as many entries as titles. Any extra
        // contents are ignored.
        for (int i = 0; i < titles.length; i++) {
            useHelpList.add(new UseHelpBean(titles[i], contents[i]));
        }
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_use_help);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        UseHelpListAdapter adapter = new UseHelpListAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter is attached first and receives its items afterwards through setLists.
        adapter.setLists(useHelpList);
    }

    @Override
    protected String getToolBarTitle() {
        return "设置";
    }

    /**
     * Because this button is hidden, the title and click hooks below return null or do nothing.
     */
    @Override
    protected boolean isVisibilityRightBtn() {
        return false;
    }

    @Override
    protected String getRightBtnTitle() {
        return null;
    }

    @Override
    protected void rightBtnOnClick() {
    }
}
