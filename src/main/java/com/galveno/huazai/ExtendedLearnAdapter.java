/*
 * Binds a list of app buttons to a RecyclerView, with one hidden padding item before the real
 * entries and one after, and reports taps through OnItemClickListener using the adapter position.
 * Positions 1 to size show the image of entry position-1. Positions 0 and size+1 are bound as GONE
 * with no image.
 */
package com.galveno.huazai;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galveno.huazai.bean.ExtendedLearnApps;

import java.util.List;

public class ExtendedLearnAdapter extends RecyclerView.Adapter<ExtendedLearnAdapter.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds the inflated item view and the image view inside it that shows the app button.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View extendedLearnView;
        ImageView appButton;
        public ViewHolder(@NonNull View extendedLearnView) {
            super(extendedLearnView);
            this.extendedLearnView = extendedLearnView;
            appButton = extendedLearnView.findViewById(R.id.ivPicture_extended_learn);
        }
    }

    /**
     * Clicks look up the listener when they happen, so a listener set after binding still takes
     * effect.
     */
    public void setOnItemClickListener(OnItemClickListener l) {//点击接口
        mOnItemClickListener = l;
    }
    private List<ExtendedLearnApps> mExtendedLearnList;


    public ExtendedLearnAdapter(List<ExtendedLearnApps> extendedLearnList) {//构造函数
        // Keeps a reference to the caller's list, so entries the caller adds before binding are
        // displayed.
        mExtendedLearnList = extendedLearnList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {//加载每个item的视图
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_item_extended_learn, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Example: with one entry the count is 3; positions 0 and 2 (greater than size 1) are
        // hidden, and position 1 shows entry 0.
        if (position == 0 || position>mExtendedLearnList.size()) {
            holder.appButton.setImageDrawable(null);
            holder.itemView.setVisibility(View.GONE);
        }else {
            ExtendedLearnApps extendedLearnApps = mExtendedLearnList.get(position-1);
            holder.appButton.setImageResource(extendedLearnApps.getButtonId());
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //position是当前项下标
                        mOnItemClickListener.onClick(position);
                    }
                });
            }
            // The callback receives the adapter position, not the list index, so callers must
            // subtract one to reach the list entry.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(position);
                    }
                }
            });
            // Visibility is reset explicitly because a recycled holder may earlier have been
            // hidden as padding.
            holder.itemView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mExtendedLearnList.size() + 2;//为了前后两头多留两个item出来
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
