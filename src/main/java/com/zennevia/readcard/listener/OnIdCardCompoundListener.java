package com.zennevia.readcard.listener;

import com.zennevia.readcard.compound.entity.IdentityCard;
import com.zennevia.readcard.compound.listener.CompoundListener;

/**
 * describe：人证合成进度监听
 */
public interface OnIdCardCompoundListener extends CompoundListener {
    /**
     * 合成开始
     */
    void onStart();

    /**
     * 合成结束
     *
     * @param identityCard 合成后的人证信息
     */
    void onSuccess(IdentityCard identityCard);

    /**
     * 合成异常
     */
    void onFailed(Throwable throwable);
}
