/*
 * Starts view animations: a translation with a fixed 500 ms duration, clockwise or anticlockwise
 * rotations loaded from resources with a selectable interpolator, and an endlessly repeating
 * fade-out.
 */
package com.melvenix.android.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.melvenix.client.R;

public class AnimationUtil {
	
	private static final long MUNE_LEFT_TOP_SELECT_ANIMATION_TIME = 500;
	
	/**
	 * 平移动画
	 * @param iv
	 * @param toX 水平目标位置
	 * @return
	 */
	public static int runTranslateAnimation(View iv,int fromX ,int toX ,int fromY ,int toY){
		// The offsets are in pixels relative to the view. Because fill-after is set, the view
		// stays drawn at the end position while its layout position is unchanged, and toX is
		// returned so the caller can track where it ended.
		TranslateAnimation animation = new TranslateAnimation(fromX,toX,fromY,toY);
		animation.setDuration(MUNE_LEFT_TOP_SELECT_ANIMATION_TIME);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setFillAfter(true);
		iv.startAnimation(animation);
		return toX;
	}
	
	
	/**
	 * 自定义旋转动画，需用指定Drawable
	 * @param view
	 * @param interpolatorType
	 * @param duration
	 */
	public static void runAWRolateAnimation(View view ,int interpolatorType ,int duration ){
		// interpolatorType 0 to 3 picks linear, accelerate, decelerate or accelerate-decelerate,
		// and any other value keeps the interpolator from the resource. The given duration
		// overrides the resource's own.
		Animation mRotateAnimation = AnimationUtils.loadAnimation(AndroidUtils.appCtx(), R.drawable.animation_aw_rotate);
		//选择不同的插值器，达到加速或匀速的效果
				if(interpolatorType ==0)
					mRotateAnimation.setInterpolator(new LinearInterpolator());
				else if(interpolatorType==1)
			    	mRotateAnimation.setInterpolator(new AccelerateInterpolator());
				else if(interpolatorType==2)
			    	mRotateAnimation.setInterpolator(new DecelerateInterpolator());
				else if(interpolatorType==3)
			    	mRotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		//设置动画时长
		mRotateAnimation.setDuration(duration);
		view.startAnimation(mRotateAnimation);
	}
	public static void runCWRolateAnimation(View view ,int interpolatorType ,int duration ){
		// Same as runAWRolateAnimation with the clockwise resource.
		Animation mRotateAnimation = AnimationUtils.loadAnimation(AndroidUtils.appCtx(), R.drawable.animation_cw_rotate);
		//选择不同的插值器，达到加速或匀速的效果
				if(interpolatorType ==0)
					mRotateAnimation.setInterpolator(new LinearInterpolator());
				else if(interpolatorType==1)
			    	mRotateAnimation.setInterpolator(new AccelerateInterpolator());
				else if(interpolatorType==2)
			    	mRotateAnimation.setInterpolator(new DecelerateInterpolator());
				else if(interpolatorType==3)
			    	mRotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		//设置动画时长
		mRotateAnimation.setDuration(duration);
		view.startAnimation(mRotateAnimation);
	}

	
	public static void runFlashAnimation(View view ,int duration ){
		// Fades from opaque to transparent and restarts without end until the view's animation is
		// cleared or replaced.
		Animation mFlashAnimation = new AlphaAnimation(1, 0);
		mFlashAnimation.setDuration(duration);
		mFlashAnimation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(mFlashAnimation);
	}
}
