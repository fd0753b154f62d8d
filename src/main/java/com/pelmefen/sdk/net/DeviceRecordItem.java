/*
 * Data holder for one record: a card id, a card type and a timestamp, with constructors for the
 * common combinations.
 */
package com.pelmefen.sdk.net;

public class DeviceRecordItem {
    protected String cardId;
    protected long timestamp;
    protected int cardType;

    {
        // cardType starts at 1, so the no-argument and two-argument constructors both give type 1,
        // and only the three-argument constructor or setCardType changes it.
        cardType = 1;
        timestamp = 0;
    }

    public DeviceRecordItem(){
    }

    public DeviceRecordItem(String cardId, int cardType, long timestamp){
        this.cardId = cardId;
        this.cardType = cardType;
        this.timestamp = timestamp;
    }

    public DeviceRecordItem(String cardId, long timestamp){
        this.cardId = cardId;
        this.timestamp = timestamp;
    }

    public String getCardId() {
        return cardId;
    }

    public int getCardType() {
        return cardType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
