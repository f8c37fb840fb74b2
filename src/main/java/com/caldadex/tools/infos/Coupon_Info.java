/*
 * Plain holder for one coupon's display text and status flags, with a getter and setter for each
 * field and no logic. Descriptions, faceValue included, arrive as ready-made strings, while
 * validity, expiry and usability are int codes. isSelect is local selection state that starts
 * false.
 */
package com.caldadex.tools.infos;

/**
 * 优惠券信息
 */
public class Coupon_Info {
    private int couponId;// 优惠券Id
    private String couponName;// 名称
    /**
     * Held as text, so any arithmetic on the value needs parsing first.
     */
    private String faceValue; // 券面值
    private String validDateDesc;// 有效期
    private String availableDesc;// 适用范围
    private String orderTypeDesc;// 说明
    private String invalidReason;//失效原因
    private int validFlag;// 是否有效 0-无效 1-有效
    /**
     * No value meanings are given for this flag, unlike validFlag and useState.
     */
    private int expireFlag;// 是否过期
    private int useState; // -1-无效或过期，0-可用和可选
    /**
     * The only field with an explicit initial value. Until set, the ints default to 0 and the
     * strings to null, so a fresh object reads validFlag 0 and useState 0.
     */
    private boolean isSelect = false; // 是否是选中的

    public int getUseState() {
        return useState;
    }

    public void setUseState(int useState) {
        this.useState = useState;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(String faceValue) {
        this.faceValue = faceValue;
    }

    public int getExpireFlag() {
        return expireFlag;
    }

    public void setExpireFlag(int expireFlag) {
        this.expireFlag = expireFlag;
    }

    public String getValidDateDesc() {
        return validDateDesc;
    }

    public void setValidDateDesc(String validDateDesc) {
        this.validDateDesc = validDateDesc;
    }

    public String getAvailableDesc() {
        return availableDesc;
    }

    public void setAvailableDesc(String availableDesc) {
        this.availableDesc = availableDesc;
    }

    public String getOrderTypeDesc() {
        return orderTypeDesc;
    }

    public void setOrderTypeDesc(String orderTypeDesc) {
        this.orderTypeDesc = orderTypeDesc;
    }

    public int getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(int validFlag) {
        this.validFlag = validFlag;
    }

    public String getInvalidReason() {
        return invalidReason;
    }

    public void setInvalidReason(String invalidReason) {
        this.invalidReason = invalidReason;
    }
}
