/*
 * Display settings for the read page and the result page, with defaults for every text and colour
 * except the bottom tip image, which starts null. Each setter returns this, so settings can be
 * chained, as in new UIConfig().setReadTitle(t).setReadBtnBgColor(c).
 */
package com.zennevia.readcard.read.bean;

import android.graphics.drawable.Drawable;

/**
 * describe：页面UI配置
 */
public class UIConfig {
    /**
     * Colours are kept as strings in "#RRGGBB" form, as the defaults show. No setter checks the
     * format, so any string, including null or a malformed value, is stored as given.
     */
    private String readTitle = "身份认证，仅需一贴";//读卡页标题
    private String readTitleColor = "#333333";//读卡页标题颜色
    private String readBtnTextColor = "#FFFFFF";//读卡页开始按钮文字颜色
    private String readBtnBgColor = "#333333";//读卡页开始按钮背景颜色
    private String bottomTipText = "个人信息已加密保护";
    private String bottomTipTextColor = "#CDCDCD";
    /**
     * Stays null unless setBottomTipImageDrawable is called, and the getter returns whatever was
     * last stored.
     */
    private Drawable bottomTipImageDrawable = null;
    private String sureMessageTextColor = "#FFFFFF";
    private String sureMessageBgColor = "#333333";
    private String openNfcBtnBgColor="#333333";
    private String openNfcBtnTextColor="#FFFFFF";

    public Drawable getBottomTipImageDrawable() {
        return bottomTipImageDrawable;
    }

    public String getBottomTipText() {
        return bottomTipText;
    }

    public String getBottomTipTextColor() {
        return bottomTipTextColor;
    }

    public String getOpenNfcBtnBgColor() {
        return openNfcBtnBgColor;
    }

    public String getOpenNfcBtnTextColor() {
        return openNfcBtnTextColor;
    }

    public String getReadBtnBgColor() {
        return readBtnBgColor;
    }

    public String getReadBtnTextColor() {
        return readBtnTextColor;
    }

    public String getReadTitle() {
        return readTitle;
    }

    public String getReadTitleColor() {
        return readTitleColor;
    }

    public String getSureMessageBgColor() {
        return sureMessageBgColor;
    }

    public String getSureMessageTextColor() {
        return sureMessageTextColor;
    }

    /**
     * None of the setters validate their input; each replaces only its own field and leaves every
     * other default in place.
     */
    public UIConfig setBottomTipImageDrawable(Drawable bottomTipImageDrawable) {
        this.bottomTipImageDrawable = bottomTipImageDrawable;
        return this;
    }

    public UIConfig setBottomTipText(String bottomTipText) {
        this.bottomTipText = bottomTipText;
        return this;
    }

    public UIConfig setBottomTipTextColor(String bottomTipTextColor) {
        this.bottomTipTextColor = bottomTipTextColor;
        return this;
    }

    public UIConfig setOpenNfcBtnBgColor(String openNfcBtnBgColor) {
        this.openNfcBtnBgColor = openNfcBtnBgColor;
        return this;
    }

    public UIConfig setOpenNfcBtnTextColor(String openNfcBtnTextColor) {
        this.openNfcBtnTextColor = openNfcBtnTextColor;
        return this;
    }

    /**
     * The parameter is named openBtnBgColor, but the value is stored in readBtnBgColor and is read
     * back through getReadBtnBgColor.
     */
    public UIConfig setReadBtnBgColor(String openBtnBgColor) {
        this.readBtnBgColor = openBtnBgColor;
        return this;
    }

    /**
     * Likewise, openBtnTextColor is stored in readBtnTextColor and is returned by
     * getReadBtnTextColor.
     */
    public UIConfig setReadBtnTextColor(String openBtnTextColor) {
        this.readBtnTextColor = openBtnTextColor;
        return this;
    }

    public UIConfig setReadTitle(String readTitle) {
        this.readTitle = readTitle;
        return this;
    }

    public UIConfig setReadTitleColor(String readTitleColor) {
        this.readTitleColor = readTitleColor;
        return this;
    }

    public UIConfig setSureMessageBgColor(String sureMessageBgColor) {
        this.sureMessageBgColor = sureMessageBgColor;
        return this;
    }

    public UIConfig setSureMessageTextColor(String sureMessageTextColor) {
        this.sureMessageTextColor = sureMessageTextColor;
        return this;
    }
}
