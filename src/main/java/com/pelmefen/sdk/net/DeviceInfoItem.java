/*
 * Plain data holder for one device entry: identifiers, several names, a MAC address, numeric type
 * codes and a key string, each with a getter and setter.
 */
package com.pelmefen.sdk.net;

public class DeviceInfoItem {
    protected int id;
    protected String btName;
    protected String mqttName;
    protected String name;
    protected String mac;
    protected int type;
    protected int keyType;
    protected int proType;
    protected String key;

    {
    		// These repeat the Java defaults for int fields; the String fields stay null until
    		// set, so callers reading name, mac or key must allow for null.
    		id = 0;
    		type = 0;
    		keyType = 0;
			proType = 0;
    }

	public String getBtName() {
		return btName;
	}

	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public int getKeyType() {
		return keyType;
	}

	public String getMac() {
		return mac;
	}

	public String getMqttName() {
		return mqttName;
	}

	public String getName() {
		return name;
	}

	public int getProType() {
		return proType;
	}

	public int getType() {
		return type;
	}

	public void setBtName(String btName) {
		this.btName = btName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setKeyType(int keyType) {
		this.keyType = keyType;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setMqttName(String mqttName) {
		this.mqttName = mqttName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProType(int proType) {
		this.proType = proType;
	}

	public void setType(int type) {
		this.type = type;
	}

    
}
