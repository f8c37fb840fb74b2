/*
 * Carries one schedule slot of a guide: ids, slot type and time, work state, a photo, a price
 * range with its text, and a policy code with its display text. It has no logic; the codes are raw
 * ints whose meanings are noted beside each field, and each field has a plain getter and setter.
 */
package com.caldadex.tools.infos;

/**
 *  导游简要信息
 */

public class GuideDecorBriefRsp {

    private int decorId; //档期Id
    private int guideId;//导游Id
    private int restType;//档期类型，1-全天，2-上午，3-下午
    /**
     * Kept as text in whatever format the setter receives.
     */
    private String restTime;//档期时间
    private int workState;//抢单状态 0--休息，1--工作，2--已预订
    private String photo;// 导游主页展示照片
    /**
     * With maxPrice this forms a numeric range; priceDesc holds the text form and is set on its
     * own, so the two are not derived from each other.
     */
    private double minPrice;//档期最小花费
    private double maxPrice;//档期最大花费
    /**
     * policyDesc is set separately and is not computed from this code.
     */
    private int policy;//政策匹配 0-不符合，1-符合被安排, 2-其他导游安排
    private String policyDesc;//政策匹配显示文字
    private String priceDesc;//费用描述

    public int getDecorId() {
        return decorId;
    }

    public void setDecorId(int decorId) {
        this.decorId = decorId;
    }

    public int getGuideId() {
        return guideId;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }

    public int getRestType() {
        return restType;
    }

    public void setRestType(int restType) {
        this.restType = restType;
    }

    public String getRestTime() {
        return restTime;
    }

    public void setRestTime(String restTime) {
        this.restTime = restTime;
    }

    public int getWorkState() {
        return workState;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    public String getPolicyDesc() {
        return policyDesc;
    }

    public void setPolicyDesc(String policyDesc) {
        this.policyDesc = policyDesc;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }
}
