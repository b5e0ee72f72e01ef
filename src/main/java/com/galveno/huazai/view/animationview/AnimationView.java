/*
 * Plays a numbered sequence of asset images on a SurfaceView from a background render thread.
 * surfaceCreated starts a RenderThread that repeatedly locks the canvas and calls onRender, and
 * surfaceDestroyed stops and joins it. start() stores the file pattern, timing and frame count
 * under a static lock. onRender, under the same lock, decodes the next frame once per updateTime
 * and draws the current bitmap scaled to a fixed 1280x800 rectangle. The listener hears of the
 * start on the caller's thread and of completion on the render thread.
 */
package com.galveno.huazai.view.animationview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.altemex.sdk.service.utils.LogMgr;

import java.io.IOException;
import java.io.InputStream;

public class AnimationView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "AnimationView";
    /**
     * Static, so start() and onRender serialize on one lock across every AnimationView instance.
     */
    private static final Object LOCKER = new Object();
    private int updateTime = 100;//更新时间
    private int currentPos = 0;//当前帧位置
    private int frameCount = 0;//总帧数
    private long lastUpdateTime = 0;
    private Bitmap bitmap = null;
    private String fileName;//文件路径
    private boolean isRepeat = false;//是否重复
    private RenderThread renderThread;
    private Paint paint;
    private Rect rectScreen;
    private BitmapFactory.Options options;
    private AnimationActionListener animationActionListener;
    private long startTime;

    public AnimationView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Each frame is scaled into this 1280x800 rectangle whatever the view's real size is.
        rectScreen = new Rect(0, 0, 1280, 800);
        paint =new Paint();
        this.options = new BitmapFactory.Options();
        // RGB_565 stores no alpha and uses half the bytes per pixel of ARGB_8888, so frames decode
        // without transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        getHolder().addCallback(this);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * fileName is a String.format pattern that takes the frame index, e.g. "frames/f_%d.png" with
     * index 3 gives "frames/f_3.png". Indexes 0 through frameCount inclusive are played, so
     * frameCount 2 shows three frames.
     */
    public void start(String fileName, int updateTime, int frameCount, boolean isRepeat) {
        synchronized (LOCKER) {
            LogMgr.d(TAG, "start:" + fileName + ",updateTime:" + updateTime + ",frameCount:" + frameCount + ",isRepeat:" + isRepeat);
            startTime=System.currentTimeMillis();
            this.fileName = fileName;
            this.updateTime = updateTime;
            this.frameCount = frameCount;
            this.isRepeat = isRepeat;
            this.lastUpdateTime = 0;
            this.currentPos = 0;
            // onAnimateStart runs on the caller's thread while LOCKER is held, so the render
            // thread waits until it returns.
            if (animationActionListener != null) {
                animationActionListener.onAnimateStart();
            }
        }
    }

    /**
     * Once start() has set a pattern, frameCount 0 with currentPos 0 means the next tick loads
     * frame 0. The tick after that reloads frame 0, fires onAnimateComplete and parks currentPos
     * at -1.
     */
    public void stop() {
        isRepeat = false;
        currentPos = 0;
        frameCount = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setAnimationActionListener(AnimationActionListener animationActionListener) {
        this.animationActionListener = animationActionListener;
    }
    public boolean isRepeat() {
        return this.isRepeat;
    }
    /**
     * Returns null when the asset cannot be opened or decoded. onRender then draws nothing until a
     * later frame decodes.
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
    public void surfaceCreated(SurfaceHolder holder) {
        LogMgr.d(TAG, "surfaceCreated");
        if (renderThread == null) {
            renderThread = new RenderThread(holder);
            // isRun must be true before start(), or run() would see false and exit at once.
            renderThread.setRun(true);
            renderThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogMgr.d(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogMgr.d(TAG, "surfaceDestroyed");
        if (renderThread != null) {
            renderThread.setRun(false);
            try {
                // Joining makes the UI thread wait out the current render pass, so nothing draws
                // on the surface after this callback returns.
                renderThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // a finished thread cannot be restarted; let surfaceCreated create a new one
            renderThread = null;
        }
    }

    public class RenderThread extends Thread {
        /**
         * volatile so the render loop sees the flag written by the UI thread.
         */
        private volatile boolean isRun = false;
        private SurfaceHolder surfaceHolder;

        public RenderThread(SurfaceHolder surfaceHolder) {
            super(TAG);
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void run() {
            LogMgr.d(TAG, "isRun:" + isRun);
            while (isRun) {
                // The loop never sleeps: it renders as fast as lockCanvas allows. lockCanvas
                // returns null when the surface is not available, and that pass is skipped.
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    onRender(canvas, System.currentTimeMillis());
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        public void setRun(boolean isRun) {
            this.isRun = isRun;
        }
    }

    protected void onRender(Canvas canvas, long now) {
        synchronized (LOCKER) {
            // A new frame is decoded only after more than updateTime ms, once start() has given
            // the file name and until a non-repeating run has ended (currentPos -1). Between
            // ticks, every pass redraws the cached bitmap.
            if (fileName != null && currentPos >= 0 && now - lastUpdateTime > updateTime) {
                lastUpdateTime = System.currentTimeMillis();
                boolean isStop=false;
                // Past the last frame, a repeating run wraps to 0. Otherwise the last frame is
                // reloaded and onAnimateComplete fires once on the render thread, under the lock;
                // the last frame stays until start() or stop() sets currentPos again.
                if(currentPos>frameCount){
                    if(isRepeat){
                        currentPos =0;
                    }else{
                        currentPos=frameCount;
                        isStop=true;
                    }
                }
                String name = String.format(fileName, currentPos);
                LogMgr.d(TAG, name);
                bitmap = getImageFromAssetsFile(name);
                if (isStop){
                    currentPos = -1;
                    if(animationActionListener!=null){
                        animationActionListener.onAnimateComplete();
                    }
                }else{
                    currentPos++;
                }
            }
            if (bitmap != null  && !bitmap.isRecycled()) {
                Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, rectSrc, rectScreen, paint);
            }
        }
    }
}
