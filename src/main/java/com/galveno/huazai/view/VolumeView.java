/*
 * Animates a level meter of ten white bars, five laid out from the left edge and five mirrored
 * from the right, each group tallest in its middle. start() resets step and invalidates. Each
 * onDraw then advances step, draws the bars with an alpha derived from it and posts the next
 * redraw 30 ms later, so the loop keeps itself going until stop() clears isStart. Bar width,
 * height and shader come from onSizeChanged, which sets them before the first draw.
 */
package com.galveno.huazai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class VolumeView extends View {
    private static final int RADIUS = 10;
    private int mWidth;
    private int mRectHeight; //动画高度
    private int mRectWidth; //矩形宽度
    private int mRectCount; //矩形个数
    private int offset = 25;  //间距
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    /**
     * Advanced once per onDraw and reset to 0 on reaching 15, so one pulse lasts 15 redraws, at
     * least 450 ms at the 30 ms delay.
     */
    private int step;
    private boolean isStart = false;

    public VolumeView(Context context) {
        super(context);
        initView();
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#ffffff"));
        mPaint.setStyle(Paint.Style.FILL);
        mRectCount = 5;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getWidth();
        mRectHeight = getHeight();
        mRectWidth = RADIUS;
        mLinearGradient = new LinearGradient(0, 0, mRectWidth, mRectHeight
                , Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Shader.TileMode.CLAMP);
        mPaint.setShader(mLinearGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isStart) {
            step++;
            drawVolumeAnimate(canvas);
            postInvalidateDelayed(30);
        }
    }

    private void drawVolumeAnimate(Canvas canvas) {
        for (int i = 0; i < mRectCount; i++) {
            //设置间距
            float inset = mRectHeight * 0.05f;
            // inset is the vertical gap, this.offset the horizontal pitch. Outer bars lose 30%
            // at top and bottom, the next pair 15%, the middle bar 5%. With a height of 100, the
            // outer bars span 30..70.
            if (i == 0 || i == 4) {
                inset = mRectHeight * 0.3f;
            }

            if (i == 1 || i == 3) {
                inset = mRectHeight * 0.15f;
            }
            float alpha = 0;
            // Alpha sweeps over the bar index. For steps 1 to 5 it rises (step 3 gives bars 0, 1,
            // 2 the alphas 0.6, 0.4, 0.2). For 6 to 9 a peak moves along (step 6: bar 1 full, bars
            // 0 and 2 at 0.8). For 10 to 14 the bars fade out from bar 0 upward.
            if (step <= 5) {
                if (step - i > 0) {
                    alpha = (step - i) * 0.2f;
                }
            } else if (step > 5 && step <= 9) {
                alpha = 1 - Math.abs((step - 5) - i) * 0.2f;
            } else if (step > 9 && step <= 14) {
                if (i - (step - 10) > 0) {
                    alpha = (i - (step - 10)) * 0.2f;
                }
            } else {
                // The reset happens inside the loop at i 0, so the remaining bars take the first
                // branch with step 0, and this whole frame is drawn at alpha 0.
                step = 0;
            }
            mPaint.setAlpha((int) (alpha * 255));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Each index draws a pair: one bar offset from the left edge and its mirror
                // measured back from the right edge.
                canvas.drawRoundRect(0 + this.offset * i, inset, mRectWidth + this.offset * i, mRectHeight - inset, RADIUS, RADIUS, mPaint);
                canvas.drawRoundRect(mWidth - mRectWidth - this.offset * i, inset, mWidth - this.offset * i, mRectHeight - inset, RADIUS, RADIUS, mPaint);
            } else {
                canvas.drawRect(0 + this.offset * i, inset, mRectWidth + this.offset * i, mRectHeight - inset, mPaint);
                canvas.drawRect(mWidth - mRectWidth - this.offset * i, inset, mWidth - this.offset * i, mRectHeight - inset, mPaint);
            }
        }
    }

    public void start() {
        step = 0;
        isStart = true;
        invalidate();
    }

    public void stop() {
        // The redraw already posted still runs onDraw once more, which draws no bars and posts
        // nothing further.
        isStart = false;
    }

    public boolean isStart() {
        return isStart;
    }
}
