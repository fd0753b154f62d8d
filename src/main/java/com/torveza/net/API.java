/*
 * Central table of server addresses, endpoint paths, response codes and request tags shared by the
 * networking code. As interface fields they are implicitly public static final, and the String and
 * int ones are compile-time constants that get inlined into callers, so a change needs a full
 * rebuild. Under Retrofit's URL resolution, a path that begins with '/' is root-relative, so it
 * replaces any path part of the base address instead of being appended to it. MyCallBack reads
 * httpSuccessCode, errorCode and checkLastVersion to decide how each response is handled.
 */
package com.torveza.net;

public interface API {

    String midUrl = "";

    String TEST_URL = "http://172.16.5.177:8085";
    String TEST_URL2 = "http://203.0.113.10:8085";
    String TEST_URL3 = "http://192.168.1.32:8085";
    String PROD_URL = "https://api.service.example";
    /**
     * Picks the active server from the address constants above; because it is a constant
     * expression, callers hold the inlined value.
     */
    String BASE_SERVER_IP = PROD_URL;
    int HTTP_POST = 2;
    int HTTP_GET = 1;
    //办卡中
    String cardApplying = "1001";
    //蓝牙模块办理中
    String bluetoothApplying = "1002";
    /**
     * Codes that MyCallBack treats as expected business failures: a response whose code is listed
     * here goes to onError instead of the generic failure toast.
     */
    String[] errorCode = {cardApplying, bluetoothApplying};
    String register = "/api/member/auth/register";
    String verifycode = "/api/member/auth/verifycode";
    String repass = "/api/member/auth/repass";
    String sendSms = "/api/member/auth/sendsms";
    String getQuarterList = "/api/quarters/getQuarterListNew";
    String login = "/api/member/auth/login";
    String loginByMobile = "/api/member/auth/loginByMobile";
    String loginBySmsCode = "/api/member/auth/loginBySmsCode";
    /**
     * 重置密码后登录
     */
    String loginByResetPwd = "api/member/auth/loginByResetPwd";
    String loginByPwd = "/api/member/auth/loginByPwd";
    String getmobile = "/api/member/auth/getmobile";
    String getPosition = "/api/acs/quarters/getPosition";
    String listnear = "/api/quarters/listnearNew";
    String requList = "/api/acs/room/requList";

    String getMembersInfo = "/acs/members/getMembersInfo";
    String updateMembersInfo = "/acs/members/updateMembersInfo";

    String updatePhone = "/acs/members/updatePhone";

    String getSimpleIdentityAndLiving = "/api/acs/lllwAcsMemberRequ/getSimpleIdentityAndLiving";
    String fakeDeleteAccount = "/acs/members/close";

    String household = "/api/acs/quarters/myHouseHoldNew";

    String applyRoomRecord = "/api/acs/lllwAcsMemberRequ/applyRoomRecord";

    String myHouse = "/api/acs/quarters/myHouse";

    String applyList = "/api/acs/lllwAcsMemberRequ/list";
    String authNum = "/api/acs/lllwAcsMemberRequ/count";

    String authList = "/api/acs/lllwAcsMemberRequ/authList";
    String submit = "/api/acs/lllwAcsMemberRequ/applyAuthSubmit";

    String setAuditOr = "/api/acs/quarters/setAuditOr";
    String uploadImage = "/api/base/file/upload/v2";

    String recordRemind = "/api/acs/lllwAcsMemberRequ/remind";

    String getKey = "/api/plant/getEquInfoByName";
    /**
     * 获取小区下所有小区 TV用
     */
    String getNearRequList = "/api/plant/getNearRequList";
    /**
     * TV获取楼层
     */
    String getEquPositionByRequId = "/api/plant/getEquPositionByRequId";
    /**
     * TV获取最新版本
     */
    String checkUpdate = "/api/plant/checkUpdate";
    /**
     * 申请POS卡
     */
    String applyCard = "/api/acs/intelligence/applyCard";
    /**
     * 申请蓝牙
     */
    String applyBluetooth = "/api/acs/intelligence/applyBluetooth";
    /**
     * 门禁卡列表
     */
    String cardList = "/api/acs/intelligence/cardList";
    /**
     * 删除门禁卡
     */
    String cardDelete = "/api/acs/intelligence/cardDelete";
    /**
     * 停用/启用门禁卡
     */
    String cardEnableOrDisable = "/api/acs/intelligence/cardEnableOrDisable";
    /**
     * 人脸识别
     */
    String face = "/api/acs/intelligence/face";
    /**
     * 人脸提交
     */
    String faceSubmit = "/api/acs/intelligence/faceSubmit";
    /**
     * 删除人脸识别录入
     */
    String deleteFace = "/api/acs/intelligence/faceDelete";
    /**
     * 门禁权限-可开关门
     */
    String openJur = "/api/acs/intelligence/openJur";
    /**
     * TV获取楼层门禁
     */
    String getCardByRequId = "/api/plant/getCardByRequId";
    /**
     * 门禁权限-可开关门-获取
     */
    String requDoorList = "/api/acs/intelligence/requDoorList";
    /**
     * 门禁-权限放权
     */
    String openStyle = "/api/acs/intelligence/requOpenStyle";

    /**
     * TV获取设备
     */
    String listEqu = "/equCommand/listEqu";
    String listCommand = "/equCommand/listCommand";
    /**
     * RetrofitCommon.setEquDoorTime builds a doorTime and equId map under the same name.
     */
    String setEquDoorTime = "/equCommand/setEquDoorTime";
    String saveDeviceID = "/api/plant/saveEqu";
    String getDeviceID = "/api/plant/genEquInfo";
    /**
     * 版本更新
     */
    String checkLastVersion = "/api/version/selectIsNew";
    /**
     * Holds a complete address rather than a path, unlike the neighbouring endpoint constants.
     */
    String getAds = "http://203.0.113.20:8080/api/noauth/adv/getLockAdv";

    String uploadPhoneMsg = "/device/loginRecord";

    /**
     * Business-type tags; RetrofitCommon.sendSms sends its businessType argument under the key
     * businesstype.
     */
    String houseAuthType = "HOUSR_AUTH";
    String registerType = "MEMBER_REGISTER";
    String resetPwdType = "MEMBER_RETRIEVE_PASSWORD";
    /**
     * Compared as a string with BaseResponse.getCode() in MyCallBack; it is the result code inside
     * the body, separate from the HTTP status that MyCallBack checks first.
     */
    String httpSuccessCode = "200";
    /**
     * 设置所有有权限门禁状态
     */
    String updateStatusByProperty = "/equCommand/updateStatus";
    /**
     * RetrofitCommon.openDoorOnline builds a map with serial, password and userId under the same
     * name.
     */
    String openDoorOnline = "/api/lock/openLock";

    String updateStatus = "/api/acs/lllwAcsMemberRequ/updateStatus";

    /**
     * 物业列表
     */
    String propertyRequList = "/api/quarters/propertyRequList";

    /**
     * Same path value as getCardByRequId, so both names reach one endpoint.
     */
    String AllCardCommand = "/api/plant/getCardByRequId";

    String getXSEquInfo = "/api/acs/xs/record/getXSEquInfo";
    /**
     * 添加申请设备
     */
    String addEqu = "/api/plant/addEqu";

    String getDefalut = "/api/acs/quarters/getDefalut";
    String setIsDefault = "/api/acs/quarters/setIsDefault";
    String delRelation = "/api/acs/quarters/delRelation";
}
