/*
 * Two states that say whether the user may currently start a card read.
 */
package com.zennevia.readcard.read.bean;

/**
 * describe：用户操作状态
 */
public enum UserActionState {
    CAN_READ, CAN_NOT_READ;
}
