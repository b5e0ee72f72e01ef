/*
 * Shows launcher entries as image buttons in a RecyclerView, with one hidden item before the real
 * entries and one after. Adapter positions are shifted by one against the list, so position 1
 * shows list index 0. A click reports the adapter position, not the list index, to the one
 * listener set through setOnItemClickListener.
 */
package com.galveno.huazai;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galveno.huazai.bean.LauncherApps;

import java.util.List;

public class LauncherAdapter extends RecyclerView.Adapter<LauncherAdapter.ViewHolder> {

    /**
     * The adapter keeps the caller's list object and never notifies on its own, so callers must
     * notify after changing it.
     */
    private List<LauncherApps> mLauncherList;

    static  class ViewHolder extends RecyclerView.ViewHolder{

        View launcherView;
        ImageView appButton;

        public ViewHolder(View launcherView) {
            super(launcherView);
            this.launcherView = launcherView;
            appButton = launcherView.findViewById(R.id.ivlauncherPicture);
        }
    }


    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onClick(int position);
    }



    public LauncherAdapter(List<LauncherApps> launcherList){
        mLauncherList = launcherList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_item_launcher,parent,false);
        ViewHolder holder=new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Position 0 and position size+1 are padding items. With two entries there are four items:
        // positions 1 and 2 show indexes 0 and 1, and positions 0 and 3 are hidden with GONE.
        if(position==0||position>mLauncherList.size()){
            // Clearing the image keeps a recycled holder from showing an old icon.
            holder.appButton.setImageDrawable(null);
            holder.itemView.setVisibility(View.GONE);
        }else{
            LauncherApps launcherApps = mLauncherList.get(position-1);
            holder.appButton.setImageResource(launcherApps.getButtonId());
            if (mOnItemClickListener != null) {
                //为条目设置监听器，参数是定义的监听器类的对象
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClick(position);
                    }
                });
            }
            // The listener is read at click time, so a listener set after binding still receives
            // clicks.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(position);
                    }
                }
            });
            // Needed because a recycled holder may have been hidden as padding before.
            holder.itemView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // Two more than the list, to make room for the leading and trailing padding items.
        return mLauncherList.size()+2;
    }


}
