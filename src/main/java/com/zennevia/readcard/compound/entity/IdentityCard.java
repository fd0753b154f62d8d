/*
 * Carries one ID card's text fields and head photo, fixed at construction. Public fields and
 * setters let later steps attach the photo sources, the space and frameRatio values, and the
 * front, back and full pictures. Getters return the stored references as they are; nothing here
 * validates or copies them.
 */
package com.zennevia.readcard.compound.entity;

import android.graphics.Bitmap;

/**
 * One ID card's fields and the pictures compounded from them. The head image comes from headImageByte (229×286 ARGB
 * colours), else picture (Base64), else headImage.
 */
public class IdentityCard {
    /**
     * The constructor stores these without checks, so null or wrongly formatted strings reach
     * every reader unchanged.
     */
    private final String name, sex, nation, birthDate, address, idnum, signingOrganization, expiryDate;
    private final Bitmap headImage;
    /**
     * Public and mutable, unlike the fields above: anyone may assign them. The array getter hands
     * back the same array, so edits to it change this card.
     */
    public int[] headImageByte;
    public String picture;
    public int space;
    public float frameRatio;
    /**
     * Null until a setter stores a picture; each setter replaces the previous value.
     */
    private Bitmap frontBitmap, frontBitmapFrame, backBitmap, backBitmapFrame, fullBitmap;
    private String fullBitmapBase64;

    /**
     * @param birthDate  yyyyMMdd
     * @param expiryDate yyyyMMdd twice, or yyyyMMdd followed by 长期
     */
    public IdentityCard(String name, String sex, String nation, String birthDate, String address, String idnum,
                        String signingOrganization, String expiryDate, Bitmap headImage) {
        this.name = name;
        this.sex = sex;
        this.nation = nation;
        this.birthDate = birthDate;
        this.address = address;
        this.idnum = idnum;
        this.signingOrganization = signingOrganization;
        // With beginTime 20210301 and endTime 20410301, as IdCardReadTest builds it, this holds
        // 2021030120410301.
        this.expiryDate = expiryDate;
        this.headImage = headImage;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getAddress() {
        return address;
    }

    public String getIdnum() {
        return idnum;
    }

    public String getSigningOrganization() {
        return signingOrganization;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public Bitmap getHeadImage() {
        return headImage;
    }

    public int[] getHeadImageByte() {
        return headImageByte;
    }

    public String getPicture() {
        return picture;
    }

    public int getSpace() {
        return space;
    }

    public float getFrameRatio() {
        return frameRatio;
    }

    public Bitmap getFrontBitmap() {
        return frontBitmap;
    }

    public void setFrontBitmap(Bitmap frontBitmap) {
        this.frontBitmap = frontBitmap;
    }

    public void setFrontBitmapFrame(Bitmap frontBitmapFrame) {
        this.frontBitmapFrame = frontBitmapFrame;
    }

    public Bitmap getBackBitmap() {
        return backBitmap;
    }

    public void setBackBitmap(Bitmap backBitmap) {
        this.backBitmap = backBitmap;
    }

    public void setBackBitmapFrame(Bitmap backBitmapFrame) {
        this.backBitmapFrame = backBitmapFrame;
    }

    public Bitmap getFullBitmap() {
        return fullBitmap;
    }

    public void setFullBitmap(Bitmap fullBitmap) {
        this.fullBitmap = fullBitmap;
    }

    public void setFullBitmapBase64(String fullBitmapBase64) {
        this.fullBitmapBase64 = fullBitmapBase64;
    }
}
