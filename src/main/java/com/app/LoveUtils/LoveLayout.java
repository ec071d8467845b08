/*
 * Plays a like animation: each startAnimation call adds one small and one big heart at the bottom
 * center. Each heart fades and scales in for 500 ms, then follows a random cubic Bezier path to
 * the top for 3000 ms while fading out, and is removed when its set ends. Path points come from
 * the size cached in onMeasure and the heart's layout params.
 */
package com.app.LoveUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.AppResources;

import java.util.Random;

/**
 * 点赞动画
 */
public class LoveLayout extends RelativeLayout
{

	/**
	 * Layout params anchored to the bottom center; one instance is shared by every heart added
	 * with it.
	 */
	private RelativeLayout.LayoutParams smallParams1;
	private RelativeLayout.LayoutParams smallParams2;
	private RelativeLayout.LayoutParams bigParams1;
	private RelativeLayout.LayoutParams bigParams2;
	/**
	 * Indices 0 and 1 hold the small heart image and 2 and 3 the big one; startAnimation uses only
	 * 0 and 3.
	 */
	private Drawable[] heartDrawables = new Drawable[4];
	private Interpolator[] interpolators = new Interpolator[4];//插补器
	//布局的宽和高
	private int layoutWidth = 120;
	/**
	 * Fallback size used until onMeasure reports a non-zero size; calculatePathPoints needs a
	 * width of at least 1 and a height of at least 2 for Random.nextInt.
	 */
	private int layoutHeight = 300;
	private Handler handler = new Handler();

	private Context context;

	public LoveLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		//初始化动画资源图片
		initHeartResources();
	}

	private void initHeartResources()
	{
		heartDrawables[0] = getResources().getDrawable(AppResources.DrawableRes.icon_small_love);
		heartDrawables[1] = getResources().getDrawable(AppResources.DrawableRes.icon_small_love);
		heartDrawables[2] = getResources().getDrawable(AppResources.DrawableRes.icon_big_love);
		heartDrawables[3] = getResources().getDrawable(AppResources.DrawableRes.icon_big_love);
        /*
        插补器
        先加速后减速，加速，减速，匀速
         */
		interpolators[0] = new AccelerateDecelerateInterpolator();
		interpolators[1] = new AccelerateInterpolator();
		interpolators[2] = new DecelerateInterpolator();
		interpolators[3] = new LinearInterpolator();
        //小心的宽高
		int width1 = heartDrawables[0].getIntrinsicWidth();
		int height1 = heartDrawables[0].getIntrinsicHeight();
		//addRule方法里面的参数：是以父id为依靠的
		Log.i("小心", "宽度" + width1);
		// Each params object takes its drawable's intrinsic size, so calculatePathPoints can
		// offset the start point by the heart's own width and height.
		smallParams1 = new RelativeLayout.LayoutParams(width1, height1);
		smallParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		smallParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		int width2 = heartDrawables[1].getIntrinsicWidth();
		int height2 = heartDrawables[1].getIntrinsicHeight();
		smallParams2 = new RelativeLayout.LayoutParams(width2, height2);
		smallParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		smallParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		int width3 = heartDrawables[2].getIntrinsicWidth();
		int height3 = heartDrawables[2].getIntrinsicHeight();
		//大心的宽高
		bigParams1 = new RelativeLayout.LayoutParams(width3, height3);
		bigParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bigParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		int width4 = heartDrawables[3].getIntrinsicWidth();
		int height4 = heartDrawables[3].getIntrinsicHeight();
		//大心的宽高
		Log.i("大心", "宽度" + width4);
		bigParams2 = new RelativeLayout.LayoutParams(width4, height4);
		bigParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bigParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		// A zero measurement restores the defaults 120 and 300, so the path math never sees a zero
		// size.
		if (measuredWidth != 0)
		{
			layoutWidth = measuredWidth;
		}
		else
		{
			layoutWidth = 120;
		}
		int measuredHeight = getMeasuredHeight();
		if (measuredHeight != 0)
		{
			layoutHeight = measuredHeight;
		}
		else
		{
			layoutHeight = 300;
		}
		Log.i("计算", layoutHeight + "啦啦啦" + layoutWidth);
	}

	/**
	 * 开始动画
	 */
	public void startAnimation()
	{
		// Each call adds two more views; repeated calls stack hearts that animate independently.
		addSmallHeart();
		addBigHeart();
	}

	/**
	 * 添加大的点赞图片
	 */
	private void addBigHeart()
	{
		final ImageView heart = new ImageView(context);
		heart.setLayoutParams(bigParams2);
		heart.setImageDrawable(heartDrawables[3]);
		addView(heart);

		AnimatorSet set = createHeartAnimatorSet(heart, bigParams2);
		set.start();
		Animator.AnimatorListener listener = new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				removeView(heart);
			}
		};
		// The listener is attached after start but long before the 3500 ms set ends, and removing
		// the heart keeps finished views from piling up.
		set.addListener(listener);
	}

	/**
	 * 添加小的点赞图片
	 */
	private void addSmallHeart()
	{
		final ImageView heart = new ImageView(context);

		heart.setLayoutParams(smallParams1);

		heart.setImageDrawable(heartDrawables[0]);

		addView(heart);

		AnimatorSet set = createHeartAnimatorSet(heart, smallParams1);

		set.start();

		Animator.AnimatorListener listener = new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				removeView(heart);
			}
		};
		set.addListener(listener);
	}

	/**
	 * 创建动画集合，播放顺序：缩放-》曲线-》消失
	 */
	private AnimatorSet createHeartAnimatorSet(final ImageView view, RelativeLayout.LayoutParams params)
	{

		//透明度动画
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.3f, 1f});
		//缩放动画
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.2f, 1f});
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.2f, 1f});

		//AnimatorSet是Animator的集合类，传入了三个Animator对象，AnimatorSet根据这三个Animator对象的动画执行定义动画的播放
		AnimatorSet enterAnimSet = new AnimatorSet();
		// Alpha from 0.3 to 1 and scale from 0.2 to 1 on both axes run in parallel over 500 ms.
		enterAnimSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim);//alphaAnim，scaleXAnim,scaleYAnim三个会一起编排执行
		enterAnimSet.setDuration(500);//整个动画的执行时间
		//入场动画添加完毕。

		///轨迹动画
		ValueAnimator bezierValueAnimator = createPathAnimator(view, params);

		//组合轨迹动画和属性动画，按序播放。
		AnimatorSet finalSet;
		finalSet = new AnimatorSet();
		// The path animator starts only after the entrance set finishes, so the heart grows in
		// place before it moves.
		finalSet.playSequentially(enterAnimSet, bezierValueAnimator);
		finalSet.setTarget(view);//下面两个对象都要执行到view上：属性，轨迹
		return finalSet;
	}

	/**
	 * 创建path动画
	 */
	private ValueAnimator createPathAnimator(final ImageView view, RelativeLayout.LayoutParams params)
	{
		PointF[] pointFs = calculatePathPoints(view, params);
		// Points 1 and 2 become the fixed control points, and points 0 and 3 become the animator's
		// start and end values.
		ValueAnimator pathAnimator = ValueAnimator.ofObject(new BezierEvaluator(pointFs[1], pointFs[2]), pointFs[0], pointFs[3]);

		ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				PointF pointF = (PointF) animation.getAnimatedValue();
				view.setX(pointF.x);
				view.setY(pointF.y);
				// Alpha resets to 1 at the start of the path and reaches 0 when the fraction
				// reaches 1; setX and setY override the bottom-center rules on each frame.
				view.setAlpha(1f - animation.getAnimatedFraction());
			}
		};
		pathAnimator.addUpdateListener(listener);
		pathAnimator.setTarget(view);
		pathAnimator.setDuration(3000);
		// A fresh Random picks an index from 0 to 3, so each heart gets one of the four easing
		// curves.
		pathAnimator.setInterpolator(interpolators[new Random().nextInt(4)]);//插补器设置插值器
		return pathAnimator;
	}

	/**
	 * 根据控件本身的宽高来计算轨迹动画的起始点、控制点
	 */
	private PointF[] calculatePathPoints(ImageView view, RelativeLayout.LayoutParams params)
	{
		PointF[] points = new PointF[4];
		points[0] = new PointF();
		// The start is centered horizontally, one heart-height above the bottom; a 120 by 300
		// layout with a 40 by 40 heart gives (40, 260).
		points[0].x = (layoutWidth - params.width) / 2;
		points[0].y = layoutHeight - params.height;
		points[1] = new PointF();
		points[1].x = new Random().nextInt(layoutWidth);
		// The first control point lies low: with a height of 300 and a heart of 40, y runs from
		// 190 to 339, so the curve may dip below the start before it rises.
		points[1].y = new Random().nextInt(layoutHeight / 2) + layoutHeight / 2 + params.height;
		points[2] = new PointF();
		points[2].x = new Random().nextInt(layoutWidth);
		// The second control point lies in the upper half, with y from 0 to layoutHeight/2 - 1.
		points[2].y = new Random().nextInt(layoutHeight / 2);
		//结束位置
		points[3] = new PointF();
		// The end point is a random x across the width at y 0, the top edge of the layout.
		points[3].x = new Random().nextInt(layoutWidth);
		points[3].y = 0;
		return points;
	}


}
