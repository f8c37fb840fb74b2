/*
 * Groups one entry of an order list: the ordered services, the apply details, the guide, a cancel
 * summary and an int buttonType. The only constructor takes all five values, so every field is
 * supplied up front, though each can later be replaced through its setter.
 */
package com.caldadex.tools.infos;

import java.util.List;

public class MyOrderList_Info {
    private int buttonType;

    private List<OrderService_Info>servicesInfos;
    private OrderApply_Info applyInfos;
    private OrderListGuide_Info guideInfo;
    private OrderCancelBriefRsp orderCancelBriefRsp;

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    /**
     * Stores the list reference as passed, so later changes the caller makes to that list show up
     * here; btnType is kept as buttonType.
     */
    public MyOrderList_Info(List<OrderService_Info> servicesInfos, OrderApply_Info applyInfos, OrderListGuide_Info guideInfo, OrderCancelBriefRsp orderCancelBriefRsp,int btnType) {
        this.servicesInfos = servicesInfos;
        this.applyInfos = applyInfos;
        this.guideInfo = guideInfo;
        this.orderCancelBriefRsp = orderCancelBriefRsp;
        this.buttonType = btnType;
    }

    public OrderCancelBriefRsp getOrderCancelBriefRsp() {
        return orderCancelBriefRsp;
    }

    public void setOrderCancelBriefRsp(OrderCancelBriefRsp orderCancelBriefRsp) {
        this.orderCancelBriefRsp = orderCancelBriefRsp;
    }

    public OrderListGuide_Info getGuideInfo() {
        return guideInfo;
    }

    public void setGuideInfo(OrderListGuide_Info guideInfo) {
        this.guideInfo = guideInfo;
    }

    public List<OrderService_Info> getServicesInfos() {
        return servicesInfos;
    }

    public void setServicesInfos(List<OrderService_Info> servicesInfos) {
        this.servicesInfos = servicesInfos;
    }

    public OrderApply_Info getApplyInfos() {
        return applyInfos;
    }

    public void setApplyInfos(OrderApply_Info applyInfos) {
        this.applyInfos = applyInfos;
    }
}
