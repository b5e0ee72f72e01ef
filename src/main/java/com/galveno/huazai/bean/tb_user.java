/*
 * LitePal model of the local user table. Each field becomes a column, filled through the setters
 * and written to the database by the DataSupport methods. Only cur_reward and cur_level have
 * getters; the other fields are package-private, so code outside this package can set them but not
 * read them back.
 */
package com.galveno.huazai.bean;

import org.litepal.crud.DataSupport;

/*
用户表
 */
public class tb_user extends DataSupport {

    /**
     * LitePal maps each field to a column of the same name. userid is a plain column: the table
     * gets LitePal's own auto-assigned id besides it.
     */
    int userid; // 用户编号
    String open_id; // 用户ID
    String account; // 账号
    String session_key; // 会话密钥
    int gender; // 性别
    String city; // 城市
    String province; // 省份
    String country; // 国家
    String real_name; // 真实姓名
    String nick_name; // 昵称
    /**
     * The balance is held as a float, so a value with many decimal digits is rounded when stored.
     */
    float money; // 余额
    String mobile; // 手机号
    String role; // 角色
    int cur_reward; // 当前花仔币
    int cur_level; // 当前等级
    int total_word; // 学过的字
    int total_phrase; // 学过的词
    int total_sentence; // 学过的句子
    int total_section; // 学过的段落
    int total_text; // 学过的课文
    int total_qa; // 问答次数
    int total_question; // 答题数
    int total_expand; // 拓展学习次数
    /**
     * clock_in_time and the three timestamps at the end are stored as plain strings; no format is
     * enforced here.
     */
    String clock_in_time; // 最近签到时间
    int clock_in_days; // 签到天数
    int clock_in_continue_days; // 连续签到的天数
    String create_time; // 创建时间
    String update_time; // 修改时间
    String delete_time; // 删除时间

    /**
     * Writes only the userid column; the row's LitePal-assigned id is not touched.
     */
    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSession_key(String session_key) {
        this.session_key = session_key;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getCur_reward() {
        return cur_reward;
    }

    /**
     * Like every setter here it changes only this object; the row changes when the object is saved
     * through DataSupport.
     */
    public void setCur_reward(int cur_reward) {
        this.cur_reward = cur_reward;
    }

    public int getCur_level() {
        return cur_level;
    }

    public void setCur_level(int cur_level) {
        this.cur_level = cur_level;
    }

    /**
     * The total_* counters accept any int, negative included; nothing here clamps or checks them.
     */
    public void setTotal_word(int total_word) {
        this.total_word = total_word;
    }

    public void setTotal_phrase(int total_phrase) {
        this.total_phrase = total_phrase;
    }

    public void setTotal_sentence(int total_sentence) {
        this.total_sentence = total_sentence;
    }

    public void setTotal_section(int total_section) {
        this.total_section = total_section;
    }

    public void setTotal_text(int total_text) {
        this.total_text = total_text;
    }

    public void setTotal_qa(int total_qa) {
        this.total_qa = total_qa;
    }

    public void setTotal_question(int total_question) {
        this.total_question = total_question;
    }

    public void setTotal_expand(int total_expand) {
        this.total_expand = total_expand;
    }

    public void setClock_in_time(String clock_in_time) {
        this.clock_in_time = clock_in_time;
    }

    /**
     * clock_in_days and clock_in_continue_days are set independently; nothing here keeps the
     * continuous count at or below the total.
     */
    public void setClock_in_days(int clock_in_days) {
        this.clock_in_days = clock_in_days;
    }

    public void setClock_in_continue_days(int clock_in_continue_days) {
        this.clock_in_continue_days = clock_in_continue_days;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * delete_time is an ordinary column; setting it does not remove the row.
     */
    public void setDelete_time(String delete_time) {
        this.delete_time = delete_time;
    }

    /**
     * LitePal builds objects for rows read from the database through this no-argument constructor.
     */
    public tb_user(){}
}
