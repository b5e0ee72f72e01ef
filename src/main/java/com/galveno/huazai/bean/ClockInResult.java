/*
 * Holds a clock-in reply: an error code and message plus a DataBean with an id, two id strings, a
 * time string, day counts and a Boolean list. Gson maps the capitalized fields to keys spelled the
 * same way. Only id needs @SerializedName, because its lowercase name differs from the key "ID".
 */
package com.galveno.huazai.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The nested DataBean also implements Serializable, which Java serialization of the whole object
 * requires.
 */
public class ClockInResult implements Serializable {
    /**
     * Data : {"ID":123,"OpenID":"","SearchId":"","Time":"","FirstDay":1,"ClockInDays":1,"ClockInContinueDays":1,"MonthData":[false,true,false]}
     * ErrCode : 0
     * ErrMsg :
     */

    private DataBean Data;
    /**
     * A primitive int, so a reply without ErrCode reads as 0, the same as the sample value.
     */
    private int ErrCode;
    private String ErrMsg;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public int getErrCode() {
        return ErrCode;
    }

    public void setErrCode(int ErrCode) {
        this.ErrCode = ErrCode;
    }

    public String getErrMsg() {
        return ErrMsg;
    }

    public void setErrMsg(String ErrMsg) {
        this.ErrMsg = ErrMsg;
    }

    /**
     * Static, so it can be created without an enclosing ClockInResult instance.
     */
    public static class DataBean implements Serializable {
        /**
         * ID : 123
         * OpenID :
         * SearchId :
         * Time :
         * FirstDay : 1
         * ClockInDays : 1
         * ClockInContinueDays : 1
         * MonthData : [false,true,false]
         */

        @SerializedName("ID")
        private int id;
        private String OpenID;
        private String SearchId;
        private String Time;
        /**
         * The day counts are primitive ints and stay 0 when their keys are absent.
         */
        private int FirstDay;
        private int ClockInDays;
        private int ClockInContinueDays;
        /**
         * A list of boxed Booleans: a null element stays null, and unboxing it into a boolean
         * throws NullPointerException.
         */
        private List<Boolean> MonthData;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getOpenID() {
            return OpenID;
        }

        public void setOpenID(String OpenID) {
            this.OpenID = OpenID;
        }

        public String getSearchId() {
            return SearchId;
        }

        public void setSearchId(String SearchId) {
            this.SearchId = SearchId;
        }

        public String getTime() {
            return Time;
        }

        public void setTime(String Time) {
            this.Time = Time;
        }

        public int getFirstDay() {
            return FirstDay;
        }

        public void setFirstDay(int FirstDay) {
            this.FirstDay = FirstDay;
        }

        public int getClockInDays() {
            return ClockInDays;
        }

        public void setClockInDays(int ClockInDays) {
            this.ClockInDays = ClockInDays;
        }

        public int getClockInContinueDays() {
            return ClockInContinueDays;
        }

        public void setClockInContinueDays(int ClockInContinueDays) {
            this.ClockInContinueDays = ClockInContinueDays;
        }

        public List<Boolean> getMonthData() {
            return MonthData;
        }

        public void setMonthData(List<Boolean> MonthData) {
            this.MonthData = MonthData;
        }
    }
}
