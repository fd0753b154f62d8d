/*
 * Bean that collects record entries in a list, empty by default, which SDKRequest serializes to
 * JSON for upload.
 */
package com.pelmefen.sdk.net;

import java.util.ArrayList;
import java.util.List;

public class DeviceRecord extends JsonBean {
    protected List<DeviceRecordItem> data = new ArrayList<DeviceRecordItem>();

    public DeviceRecord(){

    }

    public void addItem(DeviceRecordItem item){
        data.add(item);
    }

    /**
     * Builds the item with timestamp 0; add a ready item instead to keep a real time.
     */
    public void addItem(String cardId, int cardType){
        data.add(new DeviceRecordItem(cardId, cardType, 0));
    }

    public List<DeviceRecordItem> getData() {
        return data;
    }

    public void setData(List<DeviceRecordItem> data) {
        this.data = data;
    }

}
