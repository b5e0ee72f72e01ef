/*
 * Callbacks fired when a frame animation starts and when it completes.
 */
package com.galveno.huazai.view.animationview;

public interface AnimationActionListener {
    void onAnimateStart();
    void onAnimateComplete();
}
