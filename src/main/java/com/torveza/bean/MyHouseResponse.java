/*
 * Wraps a list of DataBean records, each bundling string identifiers and names, integer codes and
 * one boolean. Members are plain fields behind getters and setters, so values pass through
 * unchanged. Nothing is validated, parsed or copied, and getData returns the same list object held
 * in data. Its fields overlap those of AILockRes.DataBean, but the two are separate types with no
 * conversion between them.
 */
package com.torveza.bean;

import java.util.ArrayList;

public class MyHouseResponse extends BaseResponse {
    /**
     * Package-private and null until set; mutating the list returned by getData changes this
     * object's data.
     */
    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * Unset int fields read as 0, unset strings as null and isValid as false, since no constructor
     * or initializer assigns them.
     */
    public static class DataBean {

        /**
         * id is a String here, unlike the int id in FaceResponse.DataBean and
         * RoomResponse.DataBean, so values cannot be passed between them without conversion.
         */
        private String id;
        private String requName;
        private String furName;
        private String realname;
        /**
         * applyTime and validTime are raw strings; nothing here parses or compares them as times.
         */
        private String applyTime;
        private String validTime;
        private String memberId;
        private String idCard;
        private int status;
        private int memberType;
        /**
         * The boolean field isValid is reached through isValid() and setValid(), not a
         * getIsValid/setIsValid pair, so code matching accessors by field name must use those two
         * names.
         */
        private boolean isValid;
        private String floorName;
        private String quartersName;
        private String requId;
        private int furId;
        private int isDefault;
        private int memberFurRequId;
        private int limitOpenDoor;

        /**
         * remindStatus is stored as given; its accessors do not tie it to status.
         */
        private int remindStatus;

        public int getRemindStatus() {
            return remindStatus;
        }

        public void setRemindStatus(int remindStatus) {
            this.remindStatus = remindStatus;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRequName() {
            return requName;
        }

        public void setRequName(String requName) {
            this.requName = requName;
        }

        public String getFurName() {
            return furName;
        }

        public void setFurName(String furName) {
            this.furName = furName;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getMemberType() {
            return memberType;
        }

        public void setMemberType(int memberType) {
            this.memberType = memberType;
        }

        public String getValidTime() {
            return validTime;
        }

        public boolean isValid() {
            return isValid;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }

        public void setValidTime(String validTime) {
            this.validTime = validTime;
        }

        public String getFloorName() {
            return floorName;
        }

        public void setFloorName(String floorName) {
            this.floorName = floorName;
        }

        public String getQuartersName() {
            return quartersName;
        }

        public void setQuartersName(String quartersName) {
            this.quartersName = quartersName;
        }

        public String getRequId() {
            return requId;
        }

        public void setRequId(String requId) {
            this.requId = requId;
        }

        public int getFurId() {
            return furId;
        }

        public void setFurId(int furId) {
            this.furId = furId;
        }

        public int getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }

        public int getMemberFurRequId() {
            return memberFurRequId;
        }

        public void setMemberFurRequId(int memberFurRequId) {
            this.memberFurRequId = memberFurRequId;
        }

        public int getLimitOpenDoor() {
            return limitOpenDoor;
        }

        public void setLimitOpenDoor(int limitOpenDoor) {
            this.limitOpenDoor = limitOpenDoor;
        }
    }
}
