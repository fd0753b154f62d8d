package com.zennevia.readcard.listener;

import com.zennevia.readcard.compound.entity.IdentityCard;

/**
 * describe：跳转结果页监听
 */
public interface OnToResultPageListener {
    /**
     * 人证校验完成回调
     *
     * @param identityCard 人证参数
     */
    void onResultData(IdentityCard identityCard);
}
