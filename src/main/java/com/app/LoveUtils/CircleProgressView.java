/*
 * Draws a ring progress indicator with a centered caption. onSizeChanged fixes the radius, and
 * setProgress clamps and stores the value, caption and maximum, notifies a listener and redraws.
 * onDraw stacks a background disc, a filled progress wedge and a smaller foreground disc, so only
 * a ring of the wedge stays visible.
 */
package com.app.LoveUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.app.AppResources;

/*
 * 自定义圆环形进度条
 */
public class CircleProgressView extends View
{
	// 背景颜色
	private int backgroundColor;
	// 前景颜色
	private int foregroundColor;
	// 进度条颜色
	private int progressColor;
	// 字体颜色
	private int fontColor;
	// 最大进度
	private int maxProgress;
	// 当前进度
	private int progress = 0;
	//当前进度字符串
	private String progressText = "";
	//最大进度值
	private int maxProgressValue = 0;
	// 环形框的宽度
	private int strokeWidth;
	// 文字大小
	private int textSize;
	private Paint paint = new Paint();
	// 大圆半径
	private int radius;

	// 接口回调，显示进度
	public interface ProgressListener
	{
		public void progressLoading(int progress);

		void startLoad();

		void loadEnd();
	}

	private ProgressListener listener;

	// 构造函数
	public CircleProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// strokeWidth and textSize are read as plain integers and are converted to dp only at draw
		// time.
		TypedArray array = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.CircleProgressView);
		// 获取默认的背景颜色为白色
		backgroundColor = array.getColor(AppResources.StyleableRes.CircleProgressView_circleprogress_backgroundcolor, 0xFFFFFFFF);
		// 获取默认的前景颜色为白色
		foregroundColor = array.getColor(AppResources.StyleableRes.CircleProgressView_circleprogress_foregroundcolor, 0xFFFFFFFF);
		progressColor = array.getColor(AppResources.StyleableRes.CircleProgressView_circleprogress_progresscolor, 0xFF0000FF);
		fontColor = array.getColor(AppResources.StyleableRes.CircleProgressView_circleprogress_fontcolor, 0xFF0000FF);
		// 默认最大的进度为100
		maxProgress = array.getInteger(AppResources.StyleableRes.CircleProgressView_circleprogress_maxprogress, 100);
		// 默认的宽度为10dp
		strokeWidth = array.getInteger(AppResources.StyleableRes.CircleProgressView_circleprogress_width, 10);
		// 默认的文字大小为 7
		textSize = array.getInteger(AppResources.StyleableRes.CircleProgressView_circleprogress_textsize, 7);
		array.recycle();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		// 如果宽高都是 wrap_content，则给定默认的宽高为 200px
		if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST)
		{
			// When both dimensions are wrap_content the view is a fixed 200 by 200 pixel square;
			// when neither is AT_MOST, the size from super.onMeasure stands.
			setMeasuredDimension(200, 200);
		}
		// 如果宽度是 wrap_content，则宽高都取高度的测量值
		else if (widthSpecMode == MeasureSpec.AT_MOST)
		{
			setMeasuredDimension(heightMeasureSpec, heightMeasureSpec);
		}
		// 如果高度是 wrap_content，则宽高都取宽度的测量值
		else if (heightSpecMode == MeasureSpec.AT_MOST)
		{
			setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// 大小改变之后，重新确定大圆的半径
		if (w > h)
		{
			// The radius is half the smaller side so the circle fits; for example, 300 by 200
			// gives a radius of 100.
			radius = h / 2;
		}
		else
		{
			radius = w / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// 绘制圆环形的背景
		paint.setColor(backgroundColor);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
		// 绘制当前进度的圆弧
		paint.setColor(progressColor);
		// The wedge starts at -90 degrees (12 o'clock) and sweeps clockwise by
		// progress/maxProgressValue of a full turn, so 30 of 120 sweeps 90 degrees; true makes it
		// a wedge filled to the center.
		canvas.drawArc(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius, -90, ((float) progress / (float) this.maxProgressValue) * 360, true, paint);
		// 绘制内圆，形成圆环
		paint.setColor(foregroundColor);
		// The covering disc is strokeWidth dp smaller than the outer radius, so the visible ring
		// is that many dp thick.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius
				- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics()),
				paint);
		// 设置字体
		paint.setColor(fontColor);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, getResources().getDisplayMetrics()));
		// An "x" is appended to the caption; the text is shifted left by half its measured width,
		// and the baseline is lowered by half the width of "x" to roughly center it.
		String progressX = this.progressText + "x";
		//文字左右上下居中
		canvas.drawText(progressX, getWidth() / 2 - paint.measureText(progressX) / 2, getHeight() / 2 + paint.measureText("x") / 2, paint);
	}

	// 控制当前时间，最大的时间，以及更新展示数字的回调
	public void setProgress(int currentTime, String date, int maxTime)
	{
		// Values at or below 0 are clamped to 0 and report startLoad; values at or above maxTime
		// are clamped and report loadEnd. With maxTime 0 and currentTime 0, both callbacks fire,
		// startLoad first.
		if (currentTime <= 0)
		{
			currentTime = 0;
			if (listener != null)
			{
				listener.startLoad();
			}
		}
		if (currentTime >= maxTime)
		{
			if (listener != null)
			{
				listener.loadEnd();
			}
			currentTime = maxTime;
		}
		this.progress = currentTime;
		this.progressText = date;
		this.maxProgressValue = maxTime;
		if (listener != null)
		{
			// progressLoading runs after clamping, so it receives the stored value; for example,
			// 150 with maxTime 100 reports 100.
			listener.progressLoading(currentTime);
		}
		invalidate();
	}

	public void setListener(ProgressListener listener)
	{
		this.listener = listener;
	}
}
