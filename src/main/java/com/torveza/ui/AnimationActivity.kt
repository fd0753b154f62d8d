/*
 * Runs view animations on a hand image: each button starts a different endlessly repeating
 * animation or clears it. The downward move also starts a handler chain. After 500 ms the runnable
 * slides a second view down, then reposts itself every 2500 ms, in step with the hand's 2500 ms
 * cycle. onDestroy removes the runnable so the chain ends with the screen.
 */
package com.torveza.ui

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.torveza.utils.Utils
import com.ysxsoft.lock2.R

class AnimationActivity:AppCompatActivity() {
    private lateinit var translateAnimation: Animation
    private var y:Float = 0.0f
    /**
     * Created during construction on the main thread, so it posts to the main looper and the
     * runnable can touch views safely.
     */
    private val handler = Handler()
    /**
     * Assigned in onCreate, which runs before any click or onDestroy can use it.
     */
    private lateinit var runnable:Runnable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_animation)
        //闪烁动画
        findViewById<Button>(R.id.twinkle).setOnClickListener {
            twinkleAnimation()
        }
        //位移动画
        findViewById<Button>(R.id.translation).setOnClickListener {
            translationAnimation()
        }

        //旋转动画
        findViewById<Button>(R.id.rotate).setOnClickListener {
            rotateAnimation()
        }

        //缩放动画
        findViewById<Button>(R.id.scale).setOnClickListener {
            scaleAnimation()
        }

        //清除动画
        findViewById<Button>(R.id.stop).setOnClickListener {
            // Stops only the hand; the handler chain that drives the second view keeps running.
            findViewById<ImageView>(R.id.hand).clearAnimation()
        }


        //每2500ms重新执行一次view动画
        runnable = Runnable {
            startViewAnimation()
            // Reposting from inside the runnable forms the loop; 2500 ms matches the hand's
            // translation duration.
            handler.postDelayed(runnable, 2500)
        }

    }

    override fun onDestroy() {
        // The reposting chain would outlive the screen.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    /**
     * 缩小放大
     * */
    private fun scaleAnimation() {
        // No pivot is given, so it shrinks to 85% toward the view's top-left corner.
        val scaleAnimation = ScaleAnimation(1f, 0.85f, 1f, 0.85f)
        //动画效果执行的时间
        scaleAnimation.duration = 1500
        //repeatCount重复次数
        scaleAnimation.repeatCount = -1
        // repeatCount -1 is Animation.INFINITE, and the default RESTART mode snaps back to full
        // size every 1500 ms.
        scaleAnimation.fillAfter = true
        findViewById<ImageView>(R.id.hand).startAnimation(scaleAnimation)
    }

    /**
     * 旋转动画
     * */
    private fun rotateAnimation() {
       // Rotates from -90° to 0° about the view's center (0.5 of its own width and height); linear
       // over 2000 ms, that is a steady 45° per second.
       val rotate = RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.interpolator = LinearInterpolator()
        rotate.duration = 2000
        rotate.repeatCount = -1
        rotate.fillAfter = true
        rotate.startOffset = 10
        findViewById<ImageView>(R.id.hand).startAnimation(rotate)
    }

    /**
     * 平移动画
     *
     * */
    private fun translationAnimation() {
        //假如当前动画在执行，清除
        if (findViewById<ImageView>(R.id.hand).animation!=null){
            findViewById<ImageView>(R.id.hand).clearAnimation()
        }
        // Filled with the view's top-left [x, y] in window pixels; the coordinates are only shown
        // and logged, and the animation below uses offsets relative to the view.
        val location = IntArray(2)
        findViewById<ImageView>(R.id.hand).getLocationInWindow(location)
        val x = location[0].toFloat()
        val y = location[1].toFloat()
        Utils.showToast(this,"startX="+x+"startY="+y)
        Log.i("aaaa","translationAnimation: x="+x+"y="+y)
        //下移500px
        translateAnimation = TranslateAnimation(0f, 0f, 0f, 500f)
        translateAnimation.duration = 2500
        // With RESTART and infinite repeats, the hand jumps back to its start every 2500 ms and
        // slides down again.
        translateAnimation.repeatMode = Animation.RESTART
        translateAnimation.repeatCount = -1
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<View>(R.id.view).visibility = View.GONE
                findViewById<View>(R.id.view).clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        val imageView = findViewById<ImageView>(R.id.hand)
        imageView.startAnimation(translateAnimation)
        // The first view animation starts 500 ms after the hand begins moving. Later runs come
        // from the runnable reposting itself; a new tap restarts the one chain.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 500)
    }

    /**
     * view动画
     *
     * */
    private fun startViewAnimation() {
        // Shown before each run because the end listener below hides it again afterward.
        findViewById<View>(R.id.view).visibility = View.VISIBLE
        // A new local animation on every run, separate from the field. It moves 400 px down over
        // 2000 ms and then hides the view, leaving it gone for 500 ms before the next post.
        val translateAnimation = TranslateAnimation(0f, 0f, 0f, 400f)
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<View>(R.id.view).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        translateAnimation.duration = 2000
        findViewById<View>(R.id.view).startAnimation(translateAnimation)
    }

    /**
     * 闪烁动画
     * */
    private fun twinkleAnimation() {
        // Fades from full opacity to 30% over one second and snaps back each cycle, which makes
        // the blink.
        val alphaAnimation = AlphaAnimation(1f, 0.3f)
        alphaAnimation.duration = 1000
        alphaAnimation.repeatCount = -1
        alphaAnimation.repeatMode = Animation.RESTART
        findViewById<ImageView>(R.id.hand).startAnimation(alphaAnimation)
    }

}
