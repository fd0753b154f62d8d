/*
 * Reply bean that adds a list of device entries, empty by default, to the shared code and message
 * fields.
 */
package com.pelmefen.sdk.net;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo extends JsonBean {
    protected List<DeviceInfoItem> data = new ArrayList<DeviceInfoItem>();

    public List<DeviceInfoItem> getData() {
        return data;
    }

    public void setData(List<DeviceInfoItem> data) {
        this.data = data;
    }
}
