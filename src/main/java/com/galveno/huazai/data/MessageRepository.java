/*
 * Keeps the latest message work list fetched through NetService and passes each result to every
 * registered listener. One requestMessageList call starts a fetch and reposts itself on a Handler
 * 3,600,000 ms (one hour) later, so the list keeps refreshing. The newest list also stays in the
 * public mWorkList for readers that arrive after a fetch.
 */
package com.galveno.huazai.data;

import android.os.Handler;
import android.os.Looper;

import com.galveno.huazai.bean.MessageListResult;
import com.galveno.huazai.network.NetService;
import com.galveno.huazai.network.callback.MessageListCallback;

import java.util.ArrayList;
import java.util.List;

public class MessageRepository {

    private static MessageRepository mInstance;
    public ArrayList<MessageListResult.Work> mWorkList = new ArrayList<>();

    private final NetService service;
    private final Handler handler;
    private final ArrayList<MessageListCallback> callbacks;

    public MessageRepository() {
        service = new NetService();
        // Bound to the looper of the thread that builds the instance, so each hourly re-request
        // runs on that thread.
        handler = new Handler(Looper.myLooper());
        callbacks = new ArrayList<>();
    }

    public static MessageRepository getInstance() {
        if (mInstance == null) {
            mInstance = new MessageRepository();
        }
        return mInstance;
    }

    public void addCallback(MessageListCallback callback) {
        // A listener that is already registered is ignored, so it is notified once per fetch.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(MessageListCallback callback) {
        callbacks.remove(callback);
    }

    public void requestMessageList() {
        // Drops any re-request still pending, so a second call restarts the hour instead of
        // stacking another timer.
        handler.removeCallbacksAndMessages(null);
        service.getMessageList(new MessageListCallback() {
            @Override
            public void onMessageListCallback(List<MessageListResult.Work> workList) {
                mWorkList = (ArrayList<MessageListResult.Work>) workList;
                for (MessageListCallback callback : callbacks) {
                    callback.onMessageListCallback(workList);
                }
            }
        });
        // 每小时重新拉取一次
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestMessageList();
            }
        }, 60 * 60 * 1000);
    }

}
