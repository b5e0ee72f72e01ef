/*
 * Shows a horizontal carousel of learning apps, launches the app that is tapped, and speaks the
 * name of the item where scrolling stops. onCreate fills the app list and measures the screen to
 * derive the smallest and largest item widths. It then wires an ExtendedLearnAdapter whose click
 * callback maps adapter positions to package launches. A scroll listener resizes and scales each
 * visible child by how near it is to the centre, and adds up the horizontal offset in ScrollX; the
 * idle-state handler uses that sum to pick the phrase for SdkServiceUtils.playTts. onResume puts
 * the voice service back into wake-up listening.
 */
package com.galveno.huazai;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveno.huazai.activity.BaseActivity;
import com.galveno.huazai.bean.ExtendedLearnApps;
import com.galveno.huazai.utils.UserUtils;
import com.galveno.huazai.voice.SdkServiceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExtendedLearn extends BaseActivity {


    private List<ExtendedLearnApps> extendedLearnAppsList = new ArrayList<>();

    private final String PlayTgs = "听故事";
    private final String PlayHbbd = "绘本伴读";
    private final String PlayYxkt = "优秀课堂";

    final String this_open_id = UserUtils.getOpenId();
    /**
     * Running sum of every dx since creation; it is never reset, so it tracks the list's absolute
     * horizontal offset.
     */
    int ScrollX = 0;
    /**
     * Lets the anonymous listeners start activities through the outer activity.
     */
    Activity context = this;

    private int mScreenWidth;
    private int mMinWidth;
    private int mMaxWidth;
    /**
     * Vertical scale bounds: a child at the centre gets MAX_SCALE and a child at an edge gets
     * MIN_SCALE.
     */
    private static final float MAX_SCALE = 1.05f;
    private static final float MIN_SCALE = 0.95f;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extended_learn);
        initExtendedLearnApps();
        hideSoftInput();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        // Example: a 1000-pixel screen gives mMinWidth 280 and mMaxWidth 1000 - 560 = 440, so a
        // centred item plus two edge-sized items fill the width exactly.
        mMinWidth = (int) (mScreenWidth * 0.28f);
        mMaxWidth = mScreenWidth - mMinWidth * 2;

        RecyclerView recyclerview = findViewById(R.id.recycler_view_extended_learn);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(layoutManager);
        ExtendedLearnAdapter adapter = new ExtendedLearnAdapter(extendedLearnAppsList);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new ExtendedLearnAdapter.OnItemClickListener() {//注册回调
            @Override
            public void onClick(int index) {
                PackageManager pm;
                Intent intent;
                // Indexes are adapter positions, and 0 and the last position are hidden padding.
                // With the single entry initExtendedLearnApps adds, position 1 is the only visible
                // item, so cases 2 and 3 apply only when more entries exist.
                switch (index) {
                    case 2:
                        // Each case records the start time and the app name in fields this class
                        // does not declare, adds one to that name's count in appmap, and then
                        // launches the package. A null launch intent, such as for a package that
                        // is not installed, means nothing is started.
                        startTime = df.format(new Date());
                        openApp = "听故事";
                        appmap.put(openApp,appmap.get(openApp)+1);
                        pm = getPackageManager();
                        intent = pm.getLaunchIntentForPackage( "com.hhdd.kadahd");
                        if (intent != null) {
                            // Starts the app in its own task, since the launch comes from a
                            // listener rather than from the app's own stack.
                            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
                            context.startActivity (intent );
                        }
                        break;
                    case 1:
                        startTime = df.format(new Date());
                        openApp = "绘本伴读";
                        appmap.put(openApp,appmap.get(openApp)+1);
                        pm = getPackageManager();
                        intent = pm.getLaunchIntentForPackage( "com.altemex.read");
                        if (intent != null) {
                            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
                            context.startActivity (intent );
                        }
                        break;
                    case 3:
                        startTime = df.format(new Date());
                        openApp = "优秀课堂";
                        appmap.put(openApp,appmap.get(openApp)+1);
                        pm = getPackageManager();
                        intent = pm.getLaunchIntentForPackage( "com.wyt.classxiaoyou");
                        if (intent != null) {
                            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
                            context.startActivity (intent );
                        }
                        break;
                }
            }
        });
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                ScrollX = ScrollX + dx;
                Log.d("ScrollX是",""+ScrollX);
                // Only attached children are resized, and sizes are recomputed from current
                // positions on every scroll step, so they follow the movement continuously.
                final int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = recyclerView.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                            child.getLayoutParams();
                    // 当前view左侧距离父容器左边缘
                    int childStart = child.getLeft();
                    // 当前view右侧距离父容器右边缘
                    int childEnd = mScreenWidth - child.getRight();
                    // 取较小值
                    int targetX = Math.min(childStart, childEnd);
                    // 取较大值
                    int maxX = Math.max(childStart, childEnd);
                    // 当前view距离中间位置的百分比
                    float percent = targetX * 1f / maxX;
                    // percent is 1 when a child's left gap equals its right gap and falls toward 0
                    // near an edge. In the 1000-pixel example, a child spanning 280-720 gets
                    // percent 1, scale 1.05 and width 440; one spanning 0-280 gets 0/720 = 0,
                    // scale 0.95 and width 280.
                    Log.e("tag", "percent = " + percent);
                    // 当前view的缩放
                    float scale = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * Math.abs(percent);
                    // 当前view的宽度
                    params.width = (int) (mMinWidth + (mMaxWidth - mMinWidth) * Math
                            .abs(percent));
                    // Changing the width triggers a new layout pass, while the scale changes only
                    // how the child is drawn.
                    child.setLayoutParams(params);
                    child.setScaleY(scale);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Log.d("滑动状态",""+newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so a name is spoken once scrolling
                // settles; ScrollX values outside the three pixel windows speak nothing.
                if(newState == 0) {
                    if(ScrollX < 80) {
                        SdkServiceUtils.playTts("绘本伴读");

                    }
                    else if(ScrollX >300 && ScrollX <470) {
                        SdkServiceUtils.playTts("听故事");
                    }
                    else if(ScrollX >660 && ScrollX < 880){
                        SdkServiceUtils.playTts("优秀课堂");
                    }
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity returns to the foreground, including on return from a
        // launched app.
        SdkServiceUtils.enterWakeUp();
    }

    /**
     * Handles the return button by recording "返回" in openApp before closing; any other view is
     * ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                openApp = "返回";
                finish();
                break;
            default:
                break;
        }
    }

    private void initExtendedLearnApps(){
        // The only entry, so the adapter shows it at position 1 between two hidden padding items.
        ExtendedLearnApps huiben = new ExtendedLearnApps("绘本伴读",R.drawable.btn_huiben);

        extendedLearnAppsList.add(huiben);

    }

    private void hideSoftInput(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
