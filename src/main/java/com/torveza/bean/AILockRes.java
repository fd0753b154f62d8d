/*
 * Wraps a list of DataBean records, each carrying identifiers, names, two integer flags and a
 * nested list of OpenStyle entries. Every member is a plain field with a getter and setter, so
 * values pass through untouched. Nothing is validated, converted or copied, and getData hands back
 * the very list stored in data.
 */
package com.torveza.bean;

import java.util.ArrayList;

public class AILockRes extends BaseResponse {
    /**
     * Package-private and null until set; getData returns this same reference, so changes made
     * through it change this object.
     */
    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * Unset int fields read as 0 and unset strings as null, since nothing here assigns defaults.
     */
    public static class DataBean {
        private String quartersName;
        private String requId;
        private int furId;
        private int limitOpenDoor;
        private int isDefault;
        private int memberFurRequId;
        private String floorName;
        /**
         * Package-private like the outer data field; getOpenStyleList returns this list itself,
         * not a copy, and it stays null until set.
         */
        ArrayList<OpenStyle> openStyleList;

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

        public int getLimitOpenDoor() {
            return limitOpenDoor;
        }

        public void setLimitOpenDoor(int limitOpenDoor) {
            this.limitOpenDoor = limitOpenDoor;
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

        public ArrayList<OpenStyle> getOpenStyleList() {
            return openStyleList;
        }

        public void setOpenStyleList(ArrayList<OpenStyle> openStyleList) {
            this.openStyleList = openStyleList;
        }

        /**
         * Holds type and desc as strings and status as an int; status reads 0 when never set.
         */
        public static class OpenStyle {
            private String desc;
            private String type;
            private int status;

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
