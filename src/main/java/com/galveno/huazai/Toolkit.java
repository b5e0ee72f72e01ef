/*
 * Shows a horizontal carousel of tiles for launching other installed apps, using an adapter that
 * pads the list with a hidden slot at each end. While the user scrolls, each visible tile is
 * resized in width and height according to how close it sits to the screen centre. When scrolling
 * stops, the accumulated offset picks an app name that is spoken through SdkServiceUtils. Tapping
 * a tile records a time and a per-name count in superclass state, then launches the matching
 * package if the package manager can resolve it. Speech is cancelled on pause.
 */
package com.galveno.huazai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveno.huazai.activity.BaseActivity;
import com.galveno.huazai.bean.ToolkitApps;
import com.galveno.huazai.utils.UserUtils;
import com.galveno.huazai.voice.SdkServiceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Toolkit extends BaseActivity {

    /**
     * Filled by initToolkits and handed to the adapter as is, so the adapter reads this same list
     * for its size and its entries.
     */
    private List<ToolkitApps> toolkitAppslist = new ArrayList<>();
    Activity context = this;

    private final String PlayZyfy = "中英翻译";
    private final String PlayCccw = "聪聪猜物";
    private final String PlayMgtv = "芒果TV";

    /**
     * Running sum of every horizontal dx since creation, so scrolling back subtracts from it. It
     * is never reset and is the only input to the choice of name spoken when scrolling stops.
     */
    int ScrollX = 0;

    /**
     * Vertical scale range: a tile centred on screen gets MAX_SCALE, one touching a screen edge
     * gets MIN_SCALE.
     */
    private static final float MAX_SCALE = 1.05f;
    private static final float MIN_SCALE = 0.95f;
    private int mMinWidth;
    private int mMaxWidth;
    private int mScreenWidth;

    final String this_open_id = UserUtils.getOpenId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolkit);

        initToolkits();
        hideSoftInput();

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1000-pixel-wide screen gives mMinWidth 280 and mMaxWidth 1000 - 560 = 440, so
        // a centred tile can grow to 440 pixels while edge tiles shrink to 280.
        mMinWidth = (int) (mScreenWidth * 0.28f);
        mMaxWidth = mScreenWidth - 2 * mMinWidth; // left 和 right 边距一样宽
        RecyclerView recyclerView = findViewById(R.id.recycler_view);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        ToolkitAdapter adapter = new ToolkitAdapter(toolkitAppslist);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ToolkitAdapter.OnItemClickListener() {
            @Override
            public void onClick(int index) {
                Log.d("点击了位置", index + "");
                // The index is the adapter position, not the list index; position 0 is the leading
                // placeholder, so case 1 is the first real tile.
                switch (index) {
                    case 1: {
                        Date d = new Date();
                        // df, startTime, openApp and appmap are not declared here and come from
                        // the superclass; each tap stores the formatted time, sets the app name
                        // and raises that name's count before launching.
                        startTime = df.format(d);
                        openApp = PlayZyfy;
                        appmap.put(openApp, appmap.get(openApp) + 1);
                        Intent intent = getPackageManager()
                                .getLaunchIntentForPackage("com.altemex.translate");
                        // getLaunchIntentForPackage returns null when the package is not installed
                        // or has no launcher activity; the tap then only updates the time and the
                        // count.
                        if (intent != null) {
                            // NEW_TASK starts the other app in its own task, and
                            // RESET_TASK_IF_NEEDED lets an existing task of that app be brought
                            // forward.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(intent);
                        }
                        break;
                    }
                    case 2: {
                        Date d = new Date();
                        startTime = df.format(d);
                        openApp = PlayCccw;
                        appmap.put(openApp, appmap.get(openApp) + 1);
                        Intent intent = getPackageManager()
                                .getLaunchIntentForPackage("com.altemex.kar.fruit.recognition");
                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(intent);
                        }
                        break;
                    }
                    case 3: {
                        Date d = new Date();
                        startTime = df.format(d);
                        openApp = PlayMgtv;
                        appmap.put(openApp, appmap.get(openApp) + 1);
                        Intent intent = getPackageManager()
                                .getLaunchIntentForPackage("com.mgtv.tv");
                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(intent);
                        }
                        Log.d("click", "点击了芒果TV");
                        break;
                    }
                }


            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                ScrollX += dx;
                Log.d("ScrollX是", ScrollX + "");
                int childCount = recyclerView.getChildCount();
                {
                    for (int i = 0; i < childCount; i++) {
                        View view = recyclerView.getChildAt(i);
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                        // left is the tile's gap from the screen's left edge and right its gap to
                        // the right edge; getLeft is relative to the parent, so this assumes the
                        // RecyclerView spans the full screen width.
                        int left = view.getLeft();
                        int right = mScreenWidth - view.getRight();
                        int min;
                        int max;
                        if (left < right) {
                            min = left;
                            max = right;
                        } else {
                            min = right;
                            max = left;
                        }
                        // percent is the smaller gap over the larger, 1 when centred and near 0 at
                        // an edge. With a 1000-pixel screen, gaps of 280 and 280 give 1, width 440
                        // and scale 1.05; left -100 (partly scrolled off) and right 820 give
                        // -0.12, which abs turns into 0.12, width 280 + 0.12 * 160 = 299 and scale
                        // about 0.96.
                        float percent = min * 1.0f / max;
                        Log.e("tag", "percent = " + percent);
                        float scale = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * Math.abs(percent);
                        lp.width = (int) (mMinWidth + Math.abs(percent) * (mMaxWidth - mMinWidth));
                        // setLayoutParams requests a new layout so the changed width takes effect.
                        view.setLayoutParams(lp);
                        view.setScaleY(scale);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Log.d("滑动状态", newState + "");
                // Speaks only once scrolling settles. Example: ScrollX 400 speaks the second name,
                // while offsets in the gaps such as 100 or 600, or beyond 900, speak nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (ScrollX < 50) {
                        SdkServiceUtils.playTts(PlayZyfy);

                    } else if (ScrollX > 300 && ScrollX < 500) {
                        SdkServiceUtils.playTts(PlayCccw);

                    } else if (ScrollX > 720 && ScrollX < 900) {
                        SdkServiceUtils.playTts(PlayMgtv);

                    }
                }
            }


        });
    }

    /**
     * Only the return button is handled: it sets openApp to the return label, then finishes; any
     * other view id is ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.button_return) {
            openApp = "返回";
            this.finish();
        }
    }


    private void initToolkits() {
        // With this single entry the adapter reports three positions: a placeholder, this tile at
        // position 1, and another placeholder.
        ToolkitApps zyfy = new ToolkitApps("中英翻译", R.drawable.btn_huazaifanyi);
        toolkitAppslist.add(zyfy);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops any speech started by the scroll-idle handler when the screen loses the
        // foreground, including when a tap launches another app.
        SdkServiceUtils.cancelTts();
    }

    private void hideSoftInput() {
        // SOFT_INPUT_STATE_HIDDEN keeps the soft keyboard hidden when this window is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

}
