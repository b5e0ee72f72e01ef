/*
 * Shows the learning home page as a horizontal RecyclerView of four entries and opens the matching
 * page when one is clicked. launcherAppsList and pages must keep the same order and length,
 * because a click uses one position to index both. A static helper also reads a stored calendar
 * offset from shared preferences.
 */
package com.galveno.huazai;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveno.huazai.bean.LauncherApps;
import com.galveno.huazai.ui.BaseActivity;
import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.kar.menu.response.LauncherEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习主页：一排入口，分别打开工具箱、专项训练、拓展学习和同步课文。
 * 按键 F1..F3 由 ui/BaseActivity 处理。
 */
public class LauncherActivity extends BaseActivity {
    private static final String TAG = "LauncherActivity";

    /**
     * Filled once in onCreate; the adapter receives this same list object.
     */
    private List<LauncherApps> launcherAppsList = new ArrayList<>();
    /* 与 launcherAppsList 一一对应的页面 */
    private final Class<?>[] pages = {Toolkit.class, SpecificTrain.class, ExtendedLearn.class, SynchronousTextStudy.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Fills the list before the adapter is built from it.
        initLauncherApps();

        RecyclerView recyclerView = findViewById(R.id.recycler_view_launcher);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        LauncherAdapter adapter = new LauncherAdapter(launcherAppsList);
        // 回调的是适配器位置，位置1是第一个入口
        adapter.setOnItemClickListener(new LauncherAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                LogMgr.d(TAG, "onClick:" + launcherAppsList.get(position - 1).getName());
                // position - 1 turns the adapter position into an index: position 1 opens
                // pages[0], Toolkit, and position 4 opens SynchronousTextStudy. A position of 0
                // would give index -1 and throw.
                skipAction(LauncherEnum.ACTIVITY.getDataType(), pages[position - 1].getName(), false);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initLauncherApps() {
        launcherAppsList.add(new LauncherApps("工具箱", R.drawable.btn_gongjuxiang));
        launcherAppsList.add(new LauncherApps("专项训练", R.drawable.btn_zhuanxiangxunlian));
        launcherAppsList.add(new LauncherApps("拓展学习", R.drawable.btn_tuozhanxuexi));
        launcherAppsList.add(new LauncherApps("同步课文", R.drawable.btn_tongbukewen));
    }

    /**
     * 本月1日前的空格数（打卡日历7列），即 SQLhelper 存在 "clockData" 里的 "Firstday"
     */
    public static int getFirstDayInWeek() {
        // Returns 0 when the key has not been stored.
        return ContextUtils.getContext().getSharedPreferences("clockData", Context.MODE_PRIVATE).getInt("Firstday", 0);
    }
}
