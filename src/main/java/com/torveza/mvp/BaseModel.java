/*
 * Empty marker interface that model types extend, so presenters can be typed against a model.
 */
package com.torveza.mvp;

public interface BaseModel {
}
