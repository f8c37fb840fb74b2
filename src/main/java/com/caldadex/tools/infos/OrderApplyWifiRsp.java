/*
 * Holds one order record as plain mutable fields: ids and codes, fees and coupon details, service
 * and payment dates, contact and delivery details, a Wi-Fi count, days and statuses. It has only
 * the default constructor, no validation and no derived value, and each getter returns exactly
 * what was set. Amounts use mixed types: doubles for totalFee, amount, deposit and unitPrice, a
 * float for fundAmount and a String for faceValue. Dates are longs except createDate, which is a
 * String.
 */
package com.caldadex.tools.infos;

public class OrderApplyWifiRsp {
    /**订单ID   */
    private int orderWifiId;
    /**订单编号   */
    private String orderCode;
    /**订单类型   */
    private int orderType;
    /**装饰ID   */
    private int decorId;
    /**导游名字   */
    private String guideName;
    /**交易费用   */
    private double totalFee;
    /**实付款费用   */
    private double amount;
    /**押金   */
    private double deposit;
    /**日单价   */
    private double unitPrice;
    /**第三方凭证   */
    private Object tradeNo;
    /**订单当时订单快照ID   */
    private Object snapshotId;
    /**下单日期   */
    private String createDate;
    /**服务开始日期   */
    private long startDate;
    /**服务结束日期   */
    private long endDate;
    /**支付方式   */
    private Object payChannel;
    /**支付截止日期   */
    private long expireDate;
    /**联系人   */
    private String contactsName;
    /**联系人电话   */
    private String contactsPhone;
    /**送货地址ID   */
    private int addressId;
    /**地址ID   */
    private String businessAddressId;
    /**送货验证   */
    private int isConfirm;
    /**wifi数量   */
    private int wifiCount;
    /**wifi领取方式   */
    private int deliveryWay;
    /**备注信息   */
    private String remark;
    /**使用说明地址*/
    private String useDesc;
    /**退款政策*/
    private String refundDesc;
    /**使用天数*/
    private int days;
    /**订单状态   */
    private int orderStatus;
    /**
     * readStatus is an int with no meaning fixed in this class; it is only stored and returned.
     */
    private int readStatus;
    /** 优惠券码 */
    private int couponId;
    /** 优惠券名称 */
    private String couponName;
    /** 面值 */
    private String faceValue;
    /**
     * Held as a long, like startDate, endDate and expireDate, whereas createDate is a String.
     */
    private long      currentDate;
    /** 实付款 */
    private float fundAmount;

    /**
     * A float keeps about seven significant digits: 12345.67 round-trips, but 123456.78 is stored
     * as 123456.78125, so display code should round to two decimals.
     */
    public float getFundAmount() {
        return fundAmount;
    }

    public void setFundAmount(float fundAmount) {
        this.fundAmount = fundAmount;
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

    /**
     * faceValue is a String, so it must be parsed before any arithmetic with the double amounts; a
     * null, empty or non-numeric value makes Double.parseDouble throw.
     */
    public String getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(String faceValue) {
        this.faceValue = faceValue;
    }

    public String getCreateDate() {
        return createDate;
    }

    public long getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(long currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * isConfirm is an int rather than a boolean, so it can hold more than two values.
     */
    public int getIsConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(int isConfirm) {
        this.isConfirm = isConfirm;
    }

    public int getOrderWifiId() {
        return orderWifiId;
    }

    public void setOrderWifiId(int orderWifiId) {
        this.orderWifiId = orderWifiId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    /**
     * addressId is an int while businessAddressId is a String, so the two ids cannot be compared
     * directly.
     */
    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getBusinessAddressId() {
        return businessAddressId;
    }

    public void setBusinessAddressId(String businessAddressId) {
        this.businessAddressId = businessAddressId;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getContactsPhone() {
        return contactsPhone;
    }

    public void setContactsPhone(String contactsPhone) {
        this.contactsPhone = contactsPhone;
    }

    /**
     * wifiCount has no lower-bound check, so zero or negative counts are stored as given.
     */
    public int getWifiCount() {
        return wifiCount;
    }

    public void setWifiCount(int wifiCount) {
        this.wifiCount = wifiCount;
    }

    public int getDeliveryWay() {
        return deliveryWay;
    }

    public void setDeliveryWay(int deliveryWay) {
        this.deliveryWay = deliveryWay;
    }


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUseDesc() {
        return useDesc;
    }

    public void setUseDesc(String useDesc) {
        this.useDesc = useDesc;
    }

    public String getRefundDesc() {
        return refundDesc;
    }

    public void setRefundDesc(String refundDesc) {
        this.refundDesc = refundDesc;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getDecorId() {
        return decorId;
    }

    public void setDecorId(int decorId) {
        this.decorId = decorId;
    }

    public String getGuideName() {
        return guideName;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    /**
     * amount and totalFee are separate doubles; nothing here derives one from the other or from
     * unitPrice times days.
     */
    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * tradeNo, snapshotId and payChannel are typed as Object, so whatever was stored comes back
     * unconverted and callers must check the runtime type before casting.
     */
    public Object getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(Object tradeNo) {
        this.tradeNo = tradeNo;
    }

    public Object getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Object snapshotId) {
        this.snapshotId = snapshotId;
    }

    /**
     * startDate and endDate are longs with no unit fixed here; nothing checks that endDate is not
     * before startDate.
     */
    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public Object getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(Object payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * expireDate is stored as given; no comparison with currentDate happens in this class.
     */
    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * days is stored on its own and is not computed from startDate and endDate, so the two can
     * disagree if only one is updated.
     */
    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
