package com.torveza.base.lock;

import java.util.List;

/**
 * T is the element type of the list that getSubItems returns.
 */
public interface IExpandable <T>{
    /**
     * get level
     *
     * @return level
     */
    int getLevel();

    /**
     * 展开状态
     *
     * @return boolean
     */
    boolean isExpanded();

    /**
     * 设置展开状态
     *
     * @param expanded boolean
     */
    void setExpanded(boolean expanded);

    /**
     * 获取子列表
     *
     * @return list
     */
    List<T> getSubItems();
}
