/*
 * Shows the training entries as image buttons with a hidden item at each end, so adapter position
 * p shows list index p-1. Clicks pass the adapter position to the one listener set through
 * setOnItemClickListener, which SpecificTrain maps to its apps.
 */
package com.galveno.huazai;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galveno.huazai.bean.SpecificTrainApps;

import java.util.List;

public class SpecificTrainAdapter extends RecyclerView.Adapter<SpecificTrainAdapter.ViewHolder> {

    /**
     * This is the same list object the caller built, so changes to it need a notify to appear.
     */
    private List<SpecificTrainApps> mSpecificTrainList;

    static  class ViewHolder extends RecyclerView.ViewHolder{

        View specificTrainView;
        ImageView appButton;

        public ViewHolder(View specificTrainView) {
            super(specificTrainView);
            this.specificTrainView = specificTrainView;
            appButton = specificTrainView.findViewById(R.id.ivPicture_specific);
        }
    }


    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public SpecificTrainAdapter(List<SpecificTrainApps> specificTrainList){
        mSpecificTrainList = specificTrainList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_item_specific_train,parent,false);
        ViewHolder holder=new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // With two entries getItemCount is 4: positions 1 and 2 show indexes 0 and 1, while
        // positions 0 and 3 fall into this branch and are hidden.
        if(position==0||position>mSpecificTrainList.size()){
            // Cleared so that a recycled padding holder shows no leftover icon.
            holder.appButton.setImageDrawable(null);
            holder.itemView.setVisibility(View.GONE);
        }else{
            SpecificTrainApps specificTrainApps = mSpecificTrainList.get(position-1);
            holder.appButton.setImageResource(specificTrainApps.getButtonId());
            if (mOnItemClickListener != null) {
                //为条目设置监听器，参数是定义的监听器类的对象
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClick(position);
                    }
                });
            }
            // Reads the listener at click time, so a listener set after binding still gets the
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(position);
                    }
                }
            });
            // A holder reused from a padding slot is still GONE, so it must be made visible again.
            holder.itemView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // The list size plus the leading and trailing padding items.
        return mSpecificTrainList.size()+2;
    }


}
