/*
 * LitePal model, as it extends DataSupport, for one row of a user's monthly check-in calendar: the
 * user id, a lookup id, the date, the weekday of the month's first day, a string of the month's
 * check-ins and two streak counters. It only stores and exposes these values. Nothing here
 * computes streaks or checks the fields, so callers must fill them consistently before saving.
 */
package com.galveno.huazai.bean;

import org.litepal.crud.DataSupport;

/*
签到日历表
 */
public class tb_clock_in extends DataSupport {

    int id; // 签到ID
    String  open_id; // 用户ID
    String   search_id; // 排查签到的 ID
    String time;  // 签到的日期
    int firstday;   // 每个月的第一天是周几
    String month_data;  // 当前月的签到情况
    int clock_in_days;  // 该月份最大的连续天数
    int clock_in_continue_days; // 连续签到的天数

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getSearch_id() {
        return search_id;
    }

    public void setSearch_id(String search_id) {
        this.search_id = search_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getFirstday() {
        return firstday;
    }

    public void setFirstday(int firstday) {
        this.firstday = firstday;
    }

    public String getMonth_data() {
        return month_data;
    }

    public void setMonth_data(String month_data) {
        this.month_data = month_data;
    }

    public int getClock_in_days() {
        return clock_in_days;
    }

    public void setClock_in_days(int clock_in_days) {
        this.clock_in_days = clock_in_days;
    }

    public int getClock_in_continue_days() {
        return clock_in_continue_days;
    }

    public void setClock_in_continue_days(int clock_in_continue_days) {
        this.clock_in_continue_days = clock_in_continue_days;
    }

    /**
     * Leaves every field at its Java default, 0 for the ints and null for the strings, until the
     * setters fill it.
     */
    public tb_clock_in(){}

    /**
     * Copies all eight arguments into the fields in declaration order with no checks, so a null
     * string or a negative count is stored as given.
     */
    public tb_clock_in(int id, String open_id, String search_id, String time, int firstday, String month_data, int clock_in_days, int clock_in_continue_days) {
        this.id = id;
        this.open_id = open_id;
        this.search_id = search_id;
        this.time = time;
        this.firstday = firstday;
        this.month_data = month_data;
        this.clock_in_days = clock_in_days;
        this.clock_in_continue_days = clock_in_continue_days;
    }
}
