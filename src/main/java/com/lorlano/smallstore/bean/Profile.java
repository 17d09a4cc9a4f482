/*
 * Serializable user profile: uid, nickname, avatar, sex code, mobile, address, three city strings,
 * role, checked and member-level codes, profit, two picture fields, a CompanyInfo and a Count. It
 * serializes only because each object field is itself Serializable, including CompanyInfo with its
 * DataBean and the inner Count. uid, role, memlv and profit are read-only here, while topicPic,
 * headPic and count can be set but not read back.
 */
package com.lorlano.smallstore.bean;

import java.io.Serializable;

public class Profile implements Serializable {
    private long uid;
    private String nickname;
    private String avatar;
    private int sex;
    private String mobile;
    private String address;
    private String city;
    private String cityName;
    private String cityNameShow;
    private int role;
    private int checked;
    private int memlv;
    /**
     * A float, so decimal amounts are approximate.
     */
    private float profit;
    private String topicPic;
    private String headPic;
    private CompanyInfo company;
    private Count count;

    public long getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityNameShow() {
        return cityNameShow;
    }

    public void setCityNameShow(String cityNameShow) {
        this.cityNameShow = cityNameShow;
    }

    public int getRole() {
        return role;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getMemlv() {
        return memlv;
    }

    public float getProfit() {
        return profit;
    }

    public void setTopicPic(String topicPic) {
        this.topicPic = topicPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public CompanyInfo getCompany() {
        return company;
    }

    public void setCompany(CompanyInfo company) {
        this.company = company;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    /**
     * Count is a non-static inner class with no fields. Each instance holds a hidden reference to
     * its Profile, so it must be created as profile.new Count(), and serializing a Count also
     * writes that Profile.
     */
    public class Count implements Serializable {
    }
}
