/*
 * Binds a list of tool entries to a RecyclerView, adding a hidden placeholder before and after the
 * real items, so adapter positions run from 0 to size + 1. Positions 1 through size show the image
 * of list entry position - 1 and report the adapter position to an optional click listener.
 * Placeholder positions are set to GONE.
 */
package com.galveno.huazai;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galveno.huazai.bean.ToolkitApps;

import java.util.List;

public class ToolkitAdapter extends RecyclerView.Adapter<ToolkitAdapter.ViewHolder> {

    /**
     * Held as given; both getItemCount and binding read its current size.
     */
    private List<ToolkitApps> mToolkitList;

    private OnItemClickListener mOnItemClickListener;

    /**
     * The listener is looked up when a tile is tapped, so it may be set after binding.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        View toolkitView;
        ImageView appButton;


        public ViewHolder(View view) {
            super(view);
            toolkitView = view;
            appButton = view.findViewById(R.id.ivPicture);
        }
    }

    public ToolkitAdapter(List<ToolkitApps> toolkitList) {
        mToolkitList = toolkitList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_item_toolkit, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // the first and the last item are empty placeholders
        if (position == 0 || position > mToolkitList.size()) {
            holder.appButton.setImageDrawable(null);
            // GONE takes the placeholder out of layout; clearing the image keeps a recycled holder
            // from showing a stale picture.
            holder.itemView.setVisibility(View.GONE);
        } else {

            ToolkitApps toolkit = mToolkitList.get(position - 1);
            holder.appButton.setImageResource(toolkit.getButtonId());

            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the adapter position captured at bind time, which is one more
                        // than the list index.
                        mOnItemClickListener.onClick(position);

                    }
                });
            }

            // Checks for a listener at tap time, so taps are ignored while none is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(position);
                    }
                }
            });

            // Needed because a recycled holder last bound as a placeholder comes back GONE.
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra slots for the placeholders; an empty list still yields two positions, both
        // hidden.
        return mToolkitList.size() + 2;
    }

    public interface OnItemClickListener {
        void onClick(int index);
    }

}
