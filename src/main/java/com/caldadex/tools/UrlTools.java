/*
 * Holds the app's network and web page addresses as string constants, with no methods or state.
 * Most service endpoints are main_host followed by a relative path, and most web pages are h5_host
 * followed by a page path. Every field is a compile-time constant, so Java copies its value into
 * each class that reads it, and an edit takes effect only after those classes are rebuilt.
 * h5_custom_feedesc and h5_custom_problem hold only a relative path, guide_list2 and submit_order2
 * carry their own full address, and mMode is a code string rather than an address.
 */
package com.caldadex.tools;

/**
 * Description: URl
 */
public class UrlTools {

    /**
     * Final and fixed at false, so it cannot be switched at run time. Code elsewhere that tests it
     * is settled when that code is built, so changing it means rebuilding.
     */
    public static final boolean umeng_debug = false;//umeng是否输出调试标志

    /**
     * Has the same text as h5_host but is its own literal, so changing h5_host leaves it
     * unchanged. No other constant in this class is built from it.
     */
    public static final String h5_visa = "https://h5.tourapp.example/";

    /**
     * Ends with a slash, and the appended paths start without one, so exactly one separator joins
     * them: main_host plus login/login.do gives the services path followed by login/login.do.
     * Dropping the trailing slash would merge services with the first segment of every endpoint
     * below that uses it. An edit here reaches every field derived from it.
     */
    public static final String main_host = "https://api.tourapp.example/services/";

    /**
     * Also ends with a slash for direct concatenation. h5_custom_feedesc and h5_custom_problem are
     * not prefixed with it, so any code that uses them must join them to a host itself.
     */
    public static final String h5_host = "https://h5.tourapp.example/";

    /**
     * No constant in this class is built from it. Like the other bases it ends with a slash, so a
     * relative path can be appended directly.
     */
    public static final String qiniu_host = "https://image.tourapp.example/";

    /**
     * A complete address of one file rather than a base, so nothing is meant to be appended to it.
     */
    public static final String caldadex_video = "https://attach.tourapp.example/video/tourapp_ad.mp4";



    /** 导游分销版本下载链接   */
    public static final String download_guideapp = "https://attach.tourapp.example/tourapp-guide-latest.apk";


    /** h5 wifi   */
    public static final String h5_wifi = UrlTools.h5_host + "wifi/welcome.html";

    /** h5 发票  */
    public static final String invoice = UrlTools.h5_host + "invoice/invoice.html";

    /** h5 活动分享   */
    public static final String h5_active_sharelink = UrlTools.h5_host +"activity/drawShare.html";

    /** h5 活动   */
    public static final String h5_active = UrlTools.h5_host +"activity/index.html";

    /** h5 之情游   */
    public static final String h5_custom = UrlTools.h5_host + "custom/index.html";
    /** h5 定制游反馈费用明细   */
    public static final String h5_custom_feedesc = "custom/costs.html";
    /** h5 定制游删除项目   */
    public static final String h5_custom_problem = "custom/problem.html";

    /** h5 分享邀请好友   */
    public static final String h5_active_invatation = UrlTools.h5_host +"invite/tourist/index.html";

    /** h5 接机常见问题 ：服务条款   */
    public static final String h5_normalproblem = UrlTools.h5_host + "location/pickUpProblem.html";

    /** 首页-国家列表   */
    public static final String country_list = main_host +"region/getRegionList.do";

    /** banner-国家导游列表   */
    public static final String banner_coutry_guidelist = main_host +"home/getGuideListByCountry.do";

    /**  首页banner界面  */
    public static final String home_data = main_host +"home/home.do";

    /** 活动列表  */
    public static final String get_active_list = main_host +"activityCenter/getActivityList.do";

    /**  机场 接机城市选择   */
    public static final String landing_city_list = main_host +"airport/getGlobalCityThreeCode.do";

    /** 搜索导游界面  */
    public static final String guide_list = main_host +"home/searchGuideList.do";
    /**
     * Same path as guide_list, but with its own plain-http address instead of main_host, so edits
     * to main_host do not reach it. submit_order2 below follows the same pattern for
     * submitOrder.do.
     */
    public static final String guide_list2 = "http://192.168.0.117:8080/services/home/searchGuideList.do";

    /**  搜索导游更多城市*/
    public static final String home_more_city = main_host +"home/searchMoreCity.do";
    /** 搜索导游更多*/
    public static final String home_more_local = main_host +"home/searchMoreGuide.do";

    /** 查询个人收藏信息   */
    public static final String query_collectstate = main_host +"account/getUserCollectState.do";

    /** 导游主页   */
    public static final String get_guidehome = main_host +"publish/getGuideHomePage.do";
    /** 行程计划详情   */
    public static final String get_routedetail = main_host +"publish/getRouteDetail.do";
    /** 导游故事详情   */
    public static final String get_guide_stories = main_host +"publish/getGuideStory.do";
    /** 导游详情   */
    public static final String get_guide_detail = main_host +"publish/getGuideDetail.do";

    /** 发步消息给导游等候   */
    public static final String send_guide_msg = main_host +"sms/sendGuideRemindMsg.do";

    /** 导游问候语 获取   */
    public static final String send_guide_preeting = main_host +"sms/sendGuideReceptionIm.do";

    /** 发步消息给导游等候 （未上线 发送）  */
    public static final String send_to_server = main_host +"im/pushNotOnline.do";

    /** 我的收藏列表   */
    public static final String query_collection_list = main_host +"account/getUserCollectionList.do";

    /** 我的收藏列表 取消收藏   */
    public static final String del_collections = main_host +"account/deleteUserCollection.do";

    /** 可用导游列表   */
    public static final String query_businesscard_list = main_host +"guide/getGuideAvalableAll.do";

    /** 聊天在线记录   */
    public static final String app_online_state = main_host +"im/chatOnlineRecord.do";

    /** 用户操作 收藏   */
    public static final String collected_guideshop = main_host +"account/userCollection.do";

    /** 导游基本信息   */
    public static final String guide_info = main_host +"guide/getGuideBaseInfo.do";

    /** 发送顾问协助消息   */
    public static final String send_advisers_tip = main_host +"sms/sendConsultantHelpIm.do";

    /** 提交定制订单   */
    public static final String custom_submit = main_host +"customorder/submitCustomOrder.do";

    /** 景点列表   */
    public static final String scenic_list = main_host +"publish/searchScenic.do";

    /** banner列表   */
    public static final String custom_travel = main_host +"banner/getBannerList.do";

    /** 旅行规划   */
    public static final String get_submitCustomOrder_info = main_host +"customorder/getCustomOfJourney.do";
    /** 定制旅行订单规划   */
    public static final String get_mycustom_orderdetail_trip = main_host +"orderCustom/getOrderCustomOfJourney.do";
    /** 确认定制旅行规划   */
    public static final String sure_tripplan = main_host +"orderCustom/createOrderCustomOfJourney.do";
    /** 定制机票   */
    public static final String get_mycustom_orderdetail_plane = main_host +"orderCustom/getOrderCustomOfFlight.do";
    /** 定制游订单详情   */
    public static final String get_mycustom_orderdetail = main_host +"orderCustom/getOrderCustomDetail.do";
    /** 定制游详情   */
    public static final String get_mycustom_detail = main_host +"customorder/getCustomOrderDetail.do";

    /** 查询导游主页留言列表   */
    public static final String get_comment_list = main_host +"comment/getUserComment.do";
    /** 景点详情   */
    public static final String scenic_detail= main_host +"publish/getScenicDetail.do";
    /** 费用说明*/
    public static final String get_policy_fee= main_host +"decor/getDecorBrief.do";

    /** 定制游H5路线图*/
    public static final String look_routemap= UrlTools.h5_host +"science/scienceList.html";
    /** 定制游H5景点地图*/
    public static final String look_scenicmap= UrlTools.h5_host +"science/mapView.html";

    /** 签证机构地址   */
    public static final String get_visa_address = main_host +"ordervisa/getVisaCompanyAddress.do";

    /** 订单 取消原因   */
    public static final String order_cancel_reason = main_host +"cancelOrder/getCancelReasonList.do";

    /** 取消订单   */
    public static final String cancel_order = main_host +"cancelOrder/cancelOrder.do";

    /** 订单 取消政策  */
    public static final String get_policy_cancel = main_host +"cancelOrder/getRefundPolicy.do";

    /** 订单 退款金额   */
    public static final String get_refund_price = main_host +"cancelOrder/getRefundAmount.do";

    /** 旅行基金   */
    public static final String query_tripfee = main_host +"accountFund/getUserTravelFund.do";

    /** 提交订单   */
    public static final String submit_order = main_host +"order/submitOrder.do";

    /** 订单 退款确认   */
    public static final String user_sure_refund = main_host +"cancelOrder/confirmOrderOfUser.do";

    /** 定制游定金信息   */
    public static final String get_mycustom_orderdetail_deposit = main_host +"orderCustom/getOrderCustomOfDeposit.do";

    /** 提交订单   */
    public static final String submit_order2 = "http://192.168.0.103:9090/services/order/submitOrder.do";

    /** 提交接机订单   */
    public static final String submit_pickupairportOrder = main_host +"orderPickup/submitAirportPickupOrder.do";
    /** 计算驾车费用   */
    public static final String query_calculateDrivingPrice = main_host +"orderPickup/calculateDrivingPrice.do";
    /** 我的定制游订单列表   */
    public static final String get_mycustom_list = main_host +"customorder/getCustomOrderByUserId.do";

    /** 意见反馈   */
    public static final String submit_reports = main_host +"feedback/feedback.do";

    /** 热门目的地   */
    public static final String query_destination = main_host +"region/getHotDestination.do";

    /** 其他服务   */
    public static final String query_otherservice_info = main_host +"home/getOtherItemData.do";

    /** 检查更新   */
    public static final String update_user = main_host +"autoupdate/checkUserAutoUpdate.do";

    /** 上传文件 token   */
    public static final String upload_token = main_host +"upload/uploadToken.do";

    /** 订单列表   */
    public static final String orders_list = main_host +"order/getOrderApplyListOfVisitor.do";
    /** 订单详情   */
    public static final String orders_detail = main_host +"order/getOrderApplyDetail.do";

    /** 机场 服务列表   */
    public static final String query_airport = main_host +"orderPickup/getAirportInfoList.do";

    /** 机场 服务 航班信息   */
    public static final String query_flightinfo = main_host +"orderPickup/getFlightInfoByCode.do";

    /** 机场 服务 城市航班信息   */
    public static final String query_flightinfo_bylanding = main_host +"orderPickup/getFlightInfoByCity.do";

    /** 机场 目的地搜索   */
    public static final String query_arriveplace = main_host +"orderPickup/getSitePositionByKeyword.do";

    /** 用户信息   */
    public static final String query_userinfo = main_host +"account/getUserInfo.do";
    /** 微信登录之前检查手机   */
    public static final String check_mobile_forwxlogin = main_host +"login/checkWechatLogin.do";
    /** 登录 微信登录   */
    public static final String bind_mobile_forwxlogin = main_host +"login/wechatLogin.do";

    /** 订单 签证信息   */
    public static final String orders_detail_visa = main_host +"ordervisa/getOrderApplyDetail.do";
    /** 接机订单详情   */
    public static final String get_roborder_detail = main_host +"orderPickup/getPickupOrderDetail.do";

    /** 可用优惠券列表   */
    public static final String get_coupon_list = main_host +"order/getUserCouponList.do";

    /** 优惠券选择   */
    public static final String select_coupon_list = main_host +"order/getOrderAvailableCouponList.do";

    /** 订单 wifi信息   */
    public static final String orders_detail_wifi = main_host +"orderWifi/getWifiOrderDetail.do";

    /** 搜索目的地城市   */
    public static final String search_city = main_host +"home/searchDestCity.do";

    /** 服务完成确认   */
    public static final String sure_service_complete = main_host +"order/confirmOrderOfUser.do";
    /**
     * Differs from sure_service_complete only in its module and method segments:
     * orderCustom/confirmOrderCustomOfUser.do instead of order/confirmOrderOfUser.do.
     */
    public static final String sure_service_complete2 = main_host +"orderCustom/confirmOrderCustomOfUser.do";

    /** 微信支付   */
    public static final String wechat_pay= main_host +"wxpay/unifiedOrder.do";

    /** 银联支付   */
    public static final String unionpay= main_host +"unionpay/appConsume.do";

    /** 支付宝   */
    public static final String ali_pay= main_host +"alipay/mobileOrder.do";

    /** 支付宝 h5支付   */
    public static final String alipay_wap = main_host +"alipay/html5Order.do";

    /** 签证信息发送邮箱  */
    public static final String visa_sendto_email = main_host +"visa/sendVisaStuffEmail.do";

    /**  -----------------------------------------------------  */
    /**      平台常量区                                            */
    /**  -----------------------------------------------------  */

    public static final String mMode = "00";//生产模式：00；测试模式：01

    /** 注册   */
    public static final String register = main_host +"account/register.do";

    /**  注册 获取验证码   */
    public static final String ver_code = main_host +"sms/sendRegisterCode.do";

    /**  获取验证码  */
    public static final String get_verifyCode_verifyLogin = main_host +"sms/sendLoginCode.do";

    /** 验证码验证登陆*/
    public static final String verifyLogin_login = main_host +"login/loginByVerifyCode.do";

    /**  微信登陆 获取验证码   */
    public static final String verify_code_forwxlogin = main_host +"sms/sendWechatLoginCode.do";

    /** 登陆   */
    public static final String login = main_host +"login/login.do";

    /** 完善信息   */
    public static final String set_userinfo = main_host +"account/modifyUserInfo.do";

    /** 修改密码   */
    public static final String pwd_change = main_host +"account/modifyPassword.do";
    /** 找回密码 获取验证码   */
    public static final String ver_code_find = main_host +"sms/sendFindPwdCode.do";

    /**  密码找回  */
    public static final String pwd_find = main_host +"account/findPassword.do";

    /** 活动分享成功   */
    public static final String share_active_sucess = main_host +"lottery/prizeShare.do";

    /** 提交评论   */
    public static final String submit_comment = main_host +"comment/saveOrderComment.do";

}
