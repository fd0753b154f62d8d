/*
 * Sorts contacts by firstPinYin, ignoring case.
 */
package com.torveza.bean;

public class Contact implements Comparable<Contact> {
    public String name;
    public String pinYin;
    public String firstPinYin;

    @Override
    public int compareTo(Contact o) {
        // "b" vs "A" becomes "B" vs "A", which is positive; a null firstPinYin throws
        // NullPointerException.
        return this.firstPinYin.toUpperCase().compareTo(o.firstPinYin.toUpperCase());
    }
}
