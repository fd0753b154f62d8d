/*
 * Wraps a list of DataBean records, each describing one entry with naming, audit strings, integer
 * codes and a boolean. Every member is a plain field behind a getter and setter, so values pass
 * through as given. Nothing validates, parses or copies them, and getData returns the same list
 * stored in data.
 */
package com.torveza.bean;

import java.util.ArrayList;

public class RoomResponse extends BaseResponse {
    /**
     * Package-private and null until set; callers of getData must handle null as well as an empty
     * list.
     */
    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * Unset int fields read as 0, strings as null and whetherOneRoom as false, as nothing here
     * assigns defaults.
     */
    public static class DataBean {
        private String createBy;
        /**
         * createBTime, like updateTime, is held as a raw string; nothing here parses it as a time.
         */
        private String createBTime;
        private String dataScope;
        private String floorUnitLayerRoomName;
        private String remark;
        private String requId;
        private String searchValue;
        private String unitName;
        private String updateBy;
        private String updateTime;
        /**
         * depth, isLast and pid are independent ints; no method here keeps them consistent with
         * each other or with id.
         */
        private int depth;
        private int id;
        /**
         * isDeleted is an int, not a boolean, so any nonzero or unexpected value is stored and
         * returned unchanged.
         */
        private int isDeleted;
        private int isLast;
        private int pid;
        /**
         * The boolean is reached through isWhetherOneRoom() and setWhetherOneRoom(), following the
         * is-prefix convention for boolean getters.
         */
        private boolean whetherOneRoom;

        public boolean isWhetherOneRoom() {
            return whetherOneRoom;
        }

        public void setWhetherOneRoom(boolean whetherOneRoom) {
            this.whetherOneRoom = whetherOneRoom;
        }

        public String getCreateBy() {
            return createBy;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public String getCreateBTime() {
            return createBTime;
        }

        public void setCreateBTime(String createBTime) {
            this.createBTime = createBTime;
        }

        public String getDataScope() {
            return dataScope;
        }

        public void setDataScope(String dataScope) {
            this.dataScope = dataScope;
        }

        public String getFloorUnitLayerRoomName() {
            return floorUnitLayerRoomName;
        }

        public void setFloorUnitLayerRoomName(String floorUnitLayerRoomName) {
            this.floorUnitLayerRoomName = floorUnitLayerRoomName;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getRequId() {
            return requId;
        }

        public void setRequId(String requId) {
            this.requId = requId;
        }

        public String getSearchValue() {
            return searchValue;
        }

        public void setSearchValue(String searchValue) {
            this.searchValue = searchValue;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public String getUpdateBy() {
            return updateBy;
        }

        public void setUpdateBy(String updateBy) {
            this.updateBy = updateBy;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public int getDepth() {
            return depth;
        }

        public void setDepth(int depth) {
            this.depth = depth;
        }

        public int getIsDeleted() {
            return isDeleted;
        }

        public void setIsDeleted(int isDeleted) {
            this.isDeleted = isDeleted;
        }

        public int getIsLast() {
            return isLast;
        }

        public void setIsLast(int isLast) {
            this.isLast = isLast;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
