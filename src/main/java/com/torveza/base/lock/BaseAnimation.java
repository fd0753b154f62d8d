/*
 * Declares a callback that supplies the animators to run on a view.
 */
package com.torveza.base.lock;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
