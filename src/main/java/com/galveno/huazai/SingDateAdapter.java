/*
 * Lays out one month as sign-in calendar cells: firstDay blank cells first, then one cell per day,
 * styled by whether that day's flag in monthData is true. The setters do not notify, so callers
 * must refresh the adapter after setting data.
 */
package com.galveno.huazai;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SingDateAdapter extends RecyclerView.Adapter<SingDateAdapter.CharacterViewHolder> {


    class CharacterViewHolder extends RecyclerView.ViewHolder {
        TextView tvData;

        public CharacterViewHolder(View view) {
            super(view);
            tvData = view.findViewById(R.id.tvDate);
        }
    }

    /**
     * Holds one flag per day of the month; index 0 is day 1.
     */
    private List<Boolean> monthData = new ArrayList<>();

    /**
     * The number of blank cells before day 1.
     */
    private int firstDay;

    public void setMonthData(List<Boolean> monthData) {
        this.monthData = monthData;
    }

    public void setFirstDay(int firstDay) {
        this.firstDay = firstDay;
    }

    public List<Boolean> getMonthData() {
        return monthData;
    }

    public int getFirstDay() {
        return firstDay;
    }

    @Override
    public CharacterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sign_date,parent,false);
        CharacterViewHolder holder=new CharacterViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(CharacterViewHolder holder, int position) {
        if (position >= this.firstDay) {
            // With firstDay 3, position 3 shows day 1 and reads monthData index 0, and position 5
            // shows day 3 and reads index 2.
            int day = position - firstDay + 1;
            holder.tvData.setText(""+day);
            // Days flagged true get the sign background and light text; other days get a light
            // background and grey text.
            if (monthData.get(day - 1)) {
                holder.tvData.setBackgroundResource(R.drawable.sing_date_bg);
                holder.tvData.setTextColor(Color.parseColor("#f9f9f9"));
            } else {
                holder.tvData.setBackgroundResource(R.color.colorWhiteLight);
                holder.tvData.setTextColor(Color.parseColor("#909090"));
            }
        } else {
            // A blank cell shows no day and no background, also on a holder that showed a day.
            holder.tvData.setText("");
            holder.tvData.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        // A 30-day month that starts after 3 blank cells gives 33 cells.
        return this.monthData.size() + firstDay;
    }
}
