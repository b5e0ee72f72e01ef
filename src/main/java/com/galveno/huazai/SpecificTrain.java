/*
 * Shows two training entries in a horizontal RecyclerView and launches a separate installed app
 * for each. The list is filled before SpecificTrainAdapter is created on it, and that adapter adds
 * a hidden item before and after, so the entries sit at positions 1 and 2. A scroll listener
 * resizes each visible item by how near it is to the screen centre. When scrolling stops near the
 * start, it speaks the first entry's name through SdkServiceUtils.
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
import com.galveno.huazai.bean.SpecificTrainApps;
import com.galveno.huazai.utils.UserUtils;
import com.galveno.huazai.voice.SdkServiceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//声律启蒙、背课文
public class SpecificTrain extends BaseActivity{

    private List<SpecificTrainApps> specificTrainAppsList = new ArrayList<>();

    Activity context = this;
    /**
     * The vertical scale range applied to items, from the screen edge to the centre.
     */
    private static final float MIN_SCALE = 0.95f;
    private static final float MAX_SCALE = 1.05f;
    //中间item最小的宽度
    private int mMinWidth;
    //中间item最大的宽度
    private int mMaxWidth;
    //屏幕宽度
    private int mScreenWidth;

    /**
     * The text spoken by TTS when the list comes to rest near its start.
     */
    private final String PlaySlqm = "声律启蒙";

    /**
     * The total horizontal scroll in pixels, summed from each dx since the activity was created.
     */
    int ScrollX = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_train);


        // Must run before the adapter is built, since the adapter reads this same list and no
        // notify follows.
        initSpecificTrain();
        hideSoftInput();


        mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        System.out.println("mScreenWidth"+mScreenWidth);
        // On a screen 1280 pixels wide, mMinWidth is 358 and mMaxWidth is 1280 minus 716, which is
        // 564.
        mMinWidth = (int) (mScreenWidth * 0.28f);
        System.out.println("mMinWidth"+mMinWidth);
        mMaxWidth = mScreenWidth - 2 * mMinWidth;
        System.out.println("mMaxWidth"+mMaxWidth);

        RecyclerView recyclerView=findViewById(R.id.recycler_view_specific);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);

        /**
         * 设置为横向滚动
         * */
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        SpecificTrainAdapter adapter = new SpecificTrainAdapter(specificTrainAppsList);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new SpecificTrainAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // These are adapter positions: 1 and 2 are the two entries, and 0 and 3 are the
                // hidden padding items.
                if (position == 1) /*声律启蒙*/ {
                    Date curDate = new Date();
                    // The start time and use count are recorded before launching, even when the
                    // app is not installed and launch is null.
                    startTime = df.format(curDate);
                    openApp = "声律启蒙";
                    // Expects appmap to already hold a count for this label, since unboxing a
                    // missing value throws.
                    appmap.put(openApp, appmap.get(openApp) + 1);
                    // Starts the other app's launch activity in its own task; if that package has
                    // no launch intent, nothing opens.
                    Intent launch = getPackageManager().getLaunchIntentForPackage("com.altemex.unisoundinitiation");
                    if (launch != null) {
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(launch);
                    }
                } else if (position == 2) /*背课文*/ {
                    Date curDate = new Date();
                    startTime = df.format(curDate);
                    openApp = "背课文";
                    appmap.put(openApp, appmap.get(openApp) + 1);
                    Intent launch = getPackageManager().getLaunchIntentForPackage("com.altemex.kar.recite");
                    if (launch != null) {
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(launch);
                    }
                }


            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Summed so that onScrollStateChanged can tell how far the list is from its start.
                ScrollX = ScrollX + dx;
                Log.d("ScrollX是", ""+ScrollX);
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {

                    View v = recyclerView.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();

                    //计算v左右两侧到屏幕边缘距离的比值
                    int leftGap = v.getLeft();
                    // The gaps are the distances from the item's edges to the screen edges; one is
                    // negative when the item runs off screen.
                    int rightGap = mScreenWidth - v.getRight();
                    // This is the ratio of the smaller gap to the larger: 1 for a centred item and
                    // near 0 at an edge. An item with left 358 and right 922 on a 1280 screen
                    // gives 358/358 = 1.
                    float percent = Math.min(leftGap, rightGap) * 1f / Math.max(leftGap, rightGap);
                    Log.e("tag", "percent = " + percent);

                    //进行缩放
                    float scale = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * Math.abs(percent);

                    // That centred item becomes 358 + (564 - 358) × 1 = 564 pixels wide with scale
                    // 1.05. Math.abs turns a negative ratio into a positive one: for an item 100
                    // pixels past the left edge with a right gap of 800, -100/800 becomes 0.125.
                    params.width = (int) (mMinWidth + (mMaxWidth - mMinWidth) * Math.abs(percent));

                    // Setting the params again is what makes the new width take effect in the next
                    // layout.
                    v.setLayoutParams(params);
                    v.setScaleY(scale);

                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Log.d("滑动状态", ""+newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the name is spoken only when
                // scrolling stops while the summed scroll is under 80 pixels.
                if(newState == 0&&ScrollX<80){
                    SdkServiceUtils.playTts(PlaySlqm);
                }
            }
        });


    }

    final String this_open_id = UserUtils.getOpenId();

    @Override
    protected void onResume() {
        super.onResume();
        // Wake-up listening is entered again each time the screen returns to the front.
        SdkServiceUtils.enterWakeUp();
    }



    /**
     * Only button_return is handled: it sets the inherited openApp label and closes the screen.
     */
    public void onClick(View view){//控件点击
        switch (view.getId()){
            case R.id.button_return:
                openApp = "返回";
                SpecificTrain.this.finish();
                break;
        }
    }


    private void initSpecificTrain(){
        // Order matters: the first entry added becomes adapter position 1 and the second becomes
        // position 2, matching the click handler.
        SpecificTrainApps shengluqimeng = new SpecificTrainApps("声律启蒙", R.drawable.btn_chengluqimeng);
        specificTrainAppsList.add(shengluqimeng);

        SpecificTrainApps beikewen = new SpecificTrainApps("背课文", R.drawable.btn_beikewen);
        specificTrainAppsList.add(beikewen);

    }


    private void hideSoftInput(){
        // Asks for the soft keyboard to be hidden when this window is shown.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }




}
