package com.galveno.huazai.bean;

/**
 * Used by name and ordinal. Adding values at the end leaves existing ordinals unchanged.
 */
public enum DispatcherState {
        None,       // 最初状态
        EnterAsr,   // 需要进入长时ASR事件
        DealRubbish,// 长时ASR未识别出结果，需要判断是否是杂音
        NoSay,
        NoNetWork, //网络错误
    }
