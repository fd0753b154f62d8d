/*
 * Lifecycle stages an activity can be in: created, paused, resumed and destroyed.
 */
package com.zennevia.readcard.read.bean;

/**
 * describe：Activity生命周期状态
 */
public enum ActivityState {
    ON_CREATE, ON_PAUSE, ON_RESUME, ON_DESTROY;
}
