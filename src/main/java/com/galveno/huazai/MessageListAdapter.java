/*
 * Displays message rows, each with two text fields and an unread marker, and reports taps by
 * message id to one listener. The list is replaced as a whole through setMessageList.
 * setMessageRead changes the read flag of matching rows in place and redraws just those rows.
 */
package com.galveno.huazai;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galveno.huazai.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    static class MessageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llMain;
        TextView tvTime;
        TextView tvContent;
        ImageView ivUnRead;

        public MessageViewHolder(View view){
            super(view);
            llMain = view.findViewById(R.id.llMain);
            tvTime = view.findViewById(R.id.tvTime);
            tvContent = view.findViewById(R.id.tvContent);
            ivUnRead = view.findViewById(R.id.ivUnRead);
        }
    }

    /**
     * Starts empty, so getItemCount returns 0 before any list is set.
     */
    private List<MessageBean> mMessageList = new ArrayList<>();

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_message,parent,false);
        MessageViewHolder holder = new MessageViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageBean message = mMessageList.get(position);
        holder.tvTime.setText(message.getTime());
        holder.tvContent.setText(message.getContent());

        Log.d("MessageListAdapter", "isRead:" + message.isRead());
        // Both branches set visibility because holders are reused; the marker shows only while a
        // message is unread.
        if (message.isRead()) {
            holder.ivUnRead.setVisibility(View.GONE);
        } else {
            holder.ivUnRead.setVisibility(View.VISIBLE);
        }

        // The id is captured at bind time, so a tap reports the message rather than its row
        // position.
        final long messageId = message.getId();
        holder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time; with none set, taps do nothing.
                if (clickListener != null) {
                    clickListener.onMessageItemClick(messageId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    /**
     * Keeps the given list object itself, so later changes the caller makes to it show only after
     * a notify.
     */
    public void setMessageList(List<MessageBean> messageList) {
        mMessageList = messageList;
        notifyDataSetChanged();
    }

    public void setMessageRead(long messageId, boolean isRead) {
        // There is no break, so every message with the id is updated, and each is redrawn at the
        // index indexOf finds for it.
        for (MessageBean messageBean : mMessageList) {
            if (messageBean.getId() == messageId) {
                messageBean.setRead(isRead);
                notifyItemChanged(mMessageList.indexOf(messageBean));
            }
        }
    }

    private onMessageItemClickListener clickListener;

    public void setItemClickListener(onMessageItemClickListener listener) {
        clickListener = listener;
    }

    public interface onMessageItemClickListener {
        void onMessageItemClick(long messageId);
    }


}
