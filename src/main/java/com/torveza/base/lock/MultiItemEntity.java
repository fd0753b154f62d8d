/*
 * Declares a single method reporting an integer type for an item.
 */
package com.torveza.base.lock;

public interface MultiItemEntity {

    int getItemType();
}
