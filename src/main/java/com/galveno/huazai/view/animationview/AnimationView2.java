/*
 * Plays a numbered sequence of asset images in an ImageView by advancing frames inside onDraw on
 * the UI thread. start() stores the pattern, timing and count, fires onAnimateStart and
 * invalidates. Each onDraw then loads the next frame once more than updateTime ms have passed,
 * hands it to setImageBitmap and invalidates again. Frames 0 through frameCount are shown,
 * wrapping when isRepeat is set and otherwise ending with onAnimateComplete.
 */
package com.galveno.huazai.view.animationview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.altemex.sdk.service.utils.LogMgr;

import java.io.IOException;
import java.io.InputStream;

public class AnimationView2 extends AppCompatImageView {
    private static final String TAG = "AnimationView2";
    private int updateTime = 100;//更新时间
    private int currentPos = 0;//当前帧位置
    private int frameCount = 0;//总帧数
    private long lastUpdateTime = 0;
    private Bitmap bitmap = null;
    /**
     * Static, so all instances share one pattern: a start() on any AnimationView2 changes the
     * frames every instance loads, and getFileName returns the latest one.
     */
    private static  String fileName;//文件路径
    private boolean isRepeat = false;//是否重复
    private Context context;
    private BitmapFactory.Options options;
    private AnimationActionListener animationActionListener;

    public AnimationView2(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        this.options = new BitmapFactory.Options();
        // Frames decode as RGB_565, without alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public AnimationView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimationView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public static  String getFileName() {
        return fileName;
    }


    public void start(String fileName, int updateTime, int frameCount, boolean isRepeat) {

        LogMgr.d(TAG, "start:" + fileName + ",updateTime:" + updateTime + ",frameCount:" + frameCount + ",isRepeat:" + isRepeat);
        AnimationView2.fileName = fileName;
        this.updateTime = updateTime;
        this.frameCount = frameCount;
        this.isRepeat = isRepeat;
        this.lastUpdateTime = 0;
        this.currentPos = 0;
        if (animationActionListener != null) {
            animationActionListener.onAnimateStart();
        }
        // lastUpdateTime 0 lets the time check pass on this first draw, so frame 0 loads at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
            // This check runs on every draw, and a frame is loaded only once some start() has
            // given the file name and more than updateTime ms have passed. Decoding happens here
            // on the UI thread.
            if (fileName != null && System.currentTimeMillis() - lastUpdateTime > updateTime) {
                lastUpdateTime = System.currentTimeMillis();
                boolean loadFrame=true;
                // Past the end without repeat, nothing new is loaded and the last frame stays on
                // screen. currentPos becomes -1, so onAnimateComplete fires only once until the
                // next start().
                if(this.currentPos>frameCount){
                    if(isRepeat){
                        currentPos =0;
                    }else{
                        loadFrame=false;
                        currentPos = -1;
                        if(animationActionListener!=null){
                            animationActionListener.onAnimateComplete();
                        }
                    }
                }if(currentPos<=frameCount&&currentPos>=0&&loadFrame){
                    bitmap = getImageFromAssetsFile(String.format(fileName, currentPos));
                    // setImageBitmap swaps the drawable, so super.onDraw below paints the new
                    // frame on this same pass.
                    setImageBitmap(bitmap);
                    currentPos++;
                }
            }

            // The invalidate() after this schedules the next draw, so onDraw runs every frame
            // while the view is shown, also before start() and after a run ends.
            super.onDraw(canvas);
            //更新界面
            invalidate();
    }

    public void setAnimationActionListener(AnimationActionListener animationActionListener) {
        this.animationActionListener = animationActionListener;
    }

    /**
     * Returns null when the asset is missing or cannot be decoded.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap bitmap = null;
        AssetManager am = getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogMgr.d(TAG, "onDetachedFromWindow" );
    }
}
