/*
 * Cubic Bezier evaluator for property animators: the two control points are fixed at construction,
 * and each evaluate call casts the animator's start and end values to PointF and returns a new
 * point on the curve.
 */
package com.app.LoveUtils;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator
{

	private PointF controlPoint1;
	private PointF controlPoint2;

	/**
	 * @param fraction   百分比  通过这个计算出当前时间的值
	 * @param startValue 开始值
	 * @param endValue   结束值
	 */
	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue)
	{
		return interpolate(fraction, (PointF) startValue, (PointF) endValue);
	}

	/**
	 * @param pointF  第一个控制点
	 * @param pointF1 第二个控制点
	 */
	public BezierEvaluator(PointF pointF, PointF pointF1)
	{
		controlPoint1 = pointF;
		controlPoint2 = pointF1;
	}

	// 三阶贝塞尔曲线上 t 处的点
	public PointF interpolate(float t, PointF startValue, PointF endValue)
	{
		PointF pointF = new PointF();
		// Bernstein weights: at t = 0.5 they are 0.125, 0.375, 0.375 and 0.125, and t = 0 or t = 1
		// gives exactly the start or end point.
		pointF.x = startValue.x * (1 - t) * (1 - t) * (1 - t) + controlPoint1.x * 3 * t * (1 - t) * (1 - t) +
				controlPoint2.x * 3 * t * t * (1 - t) + endValue.x * t * t * t;
		pointF.y = startValue.y * (1 - t) * (1 - t) * (1 - t) + controlPoint1.y * 3 * t * (1 - t) * (1 - t) +
				controlPoint2.y * 3 * t * t * (1 - t) + endValue.y * t * t * t;
		return pointF;
	}

}
