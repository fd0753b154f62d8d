package com.zennevia.readcard.mamagerse;

import android.content.Context;

import com.zennevia.readcard.compound.entity.IdentityCard;
import com.zennevia.readcard.compound.listener.CompoundListener;

/**
 * describe：人证校验接口
 */
public interface IdentityCompoundSE {
    /**
     * 初始化SDK
     *
     * @param context 上下文
     */
    void initSdk(Context context);

    /**
     * 合成人证信息，返回合成结果
     *
     * @param identityCard   身份证件信息
     * @param compoundListener 合成结果回调
     */
    void compoundIdentityPic(IdentityCard identityCard, CompoundListener compoundListener);

    /**
     * 合成人证信息，返回合成结果
     *
     * @param uploadPics       是否上传活体图
     * @param identityCard     身份证件信息
     * @param compoundListener 合成结果回调
     */
    void compounIdentityPic(boolean uploadPics, IdentityCard identityCard, CompoundListener compoundListener);

    /**
     * 资源处理
     */
    void release();
}
