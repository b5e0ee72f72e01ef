/*
 * Message center screen: it registers a callback with the shared MessageRepository, asks it for
 * the message list, and turns each returned work into a MessageBean for MessageListAdapter.
 * Tapping an item looks the work up by id in the repository's mWorkList and shows its subjects as
 * HTML in a PopupWindow. Closing that window marks an unread work as read on the server, in the
 * repository and in the adapter. The callback is registered in onCreate and removed in onDestroy.
 */
package com.galveno.huazai;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveno.huazai.activity.BaseActivity;
import com.galveno.huazai.bean.MessageBean;
import com.galveno.huazai.bean.MessageListResult;
import com.galveno.huazai.data.MessageRepository;
import com.galveno.huazai.network.NetService;
import com.galveno.huazai.network.callback.MessageListCallback;

import java.util.ArrayList;
import java.util.List;

/*
信息中心
 */
public class MessageActivity extends BaseActivity{


    private MessageListAdapter mAdapter;

    private NetService service = new NetService();

    /**
     * Rebuilds the whole list on each response, one MessageBean per work from its id, its title,
     * an empty string and its read flag, then replaces the adapter's list.
     */
    private MessageListCallback callback = new MessageListCallback() {
        @Override
        public void onMessageListCallback(List<MessageListResult.Work> messageList) {
            List<MessageBean> message_list = new ArrayList<>();
            for (MessageListResult.Work work : messageList) {
                message_list.add(new MessageBean(work.getId(), work.getWorkTitle(), "", work.getRead()));
            }
            mAdapter.setMessageList(message_list);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Registered before initData sends the request, and initView runs before initData, so both
        // the callback and mAdapter are in place when the list arrives.
        MessageRepository.getInstance().addCallback(callback);

        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops the repository from updating this activity's adapter after
        // it is destroyed.
        MessageRepository.getInstance().removeCallback(callback);
        super.onDestroy();
    }

    private void initView() {
        RecyclerView mRecyclerView = findViewById(R.id.recycler_view_message);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        //设置布局管理器
        mRecyclerView.setLayoutManager(layoutManager);

        //设置适配器
        mAdapter = new MessageListAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setItemClickListener(new MessageListAdapter.onMessageItemClickListener() {
            @Override
            public void onMessageItemClick(long messageId) {
                // Ids link the adapter rows to the repository's works. Only the first work with a
                // matching id is shown, and nothing is shown if the id is no longer in the list.
                for (MessageListResult.Work work : MessageRepository.getInstance().mWorkList) {
                    if (work.getId() == messageId) {
                        showWorkMessageDialog(work);
                        break;
                    }
                }
            }
        });
    }

    private void initData() {
        MessageRepository.getInstance().requestMessageList();
    }


    private void showWorkMessageDialog(MessageListResult.Work work) {
        StringBuilder messageBuilder = new StringBuilder();
        // Each subject adds a title block and an analysis block, built from the html_message_title
        // and html_message_analysis format strings.
        for (MessageListResult.Work.Subject subject : work.getList()) {
            //处理html标签
            String title = subject.getSubjectTitle().replace("<p>", "").replace("</p>", "");
            String analysis = subject.getAnalysis().replace("<p>", "").replace("</p>", "");
            messageBuilder.append(getString(R.string.html_message_title, title));
            messageBuilder.append(getString(R.string.html_message_analysis, analysis));
        }

        View view = LayoutInflater.from(this).inflate(R.layout.layout_work_message_detail, null);

        TextView tv_title = view.findViewById(R.id.tv_title);
        WebView wvContent = view.findViewById(R.id.wv_content);

        tv_title.setText(work.getWorkTitle());
        Log.d(TAG, "contentHtml="+messageBuilder);
        // A null base URL with text/html and utf-8 loads the built string as the page content.
        wvContent.loadDataWithBaseURL(null, messageBuilder.toString(),"text/html","utf-8",null);

        // The size is fixed at 1280 by 800 pixels rather than taken from the screen.
        PopupWindow mPopWindow = new PopupWindow(view,1280, 800);
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_message, null);//获取要渲染的View

        mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0); //显示PopupWindow

        Button button = view.findViewById(R.id.quit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing always dismisses the popup. The read call only runs for works still
                // unread, so viewing a work again sends no further request.
                mPopWindow.dismiss();
                //未读修改为已读
                if (!work.getRead()) {
                    setMessageRead(work.getId());
                }
            }
        });
    }

    //设置消息已读
    private void setMessageRead(long messageId) {
        // The id is sent as a decimal string, and the local copies are updated right after without
        // waiting for a result.
        service.setMessageRead(messageId+"", true);

        // Updates the repository's work and the adapter's row together, so both agree when the
        // popup is reopened and when the list redraws.
        for (MessageListResult.Work work : MessageRepository.getInstance().mWorkList) {
            if (work.getId() == messageId) {
                work.setRead(true);
                mAdapter.setMessageRead(messageId, true);
                break;
            }
        }
    }

    /**
     * Bound from the layout by view id. Only button_return is handled: it sets the inherited
     * openApp label and closes the activity.
     */
    public void onClick(View view){//控件点击
        switch (view.getId()){
            case R.id.button_return:
                openApp = "返回";
                MessageActivity.this.finish();
                break;
        }
    }




}
