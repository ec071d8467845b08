/*
 * Shows HTML text that collapses to a set number of lines, with a toggle button that animates the
 * height change and fades the text back in. setText marks the view for remeasuring. The next
 * onMeasure measures the text at full length and records its height; if the text needs more than
 * maxCollapsedLines, it limits the lines, shows the toggle and caches the collapsed height.
 * onClick flips the state and runs an ExpandAnimation from the current height to the cached
 * collapsed height or the computed full height, blocking child touches meanwhile. Links in the
 * text are rewritten so that topic links report their topicId through OnSpanClickListener when
 * clicking is enabled.
 */
package com.app.widget.expandabletextview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;

public class ExpandableTextView extends LinearLayout implements
        View.OnClickListener {

    // 默认显示的行数
    private int maxCollapsedLines;
    // 动画执行时间
    private int animDuration;
    // 动画起始透明度
    private float animAlphaStart;
    // 为 true 时文本收起，按钮显示展开文字
    private boolean isExpanded = true;
    // Indicates whether the TextView is in animation.
    private boolean isAnimating;
    // 展开文字
    private String expandText;
    // 收起文字
    private String collapseText;
    // 文本全部显示时 TextView 的高度
    private int fullTextHeight;
    // 收起状态下整个布局的高度
    private int expandedHeight;
    // 展开/收起按钮
    protected TextView expandCollapseView;
    // 显示的文本
    protected TextView contentText;
    // 缓存不同的状态
    private SparseBooleanArray expandStates;
    // 文本位置
    private int position;
    // 是否启用 可点击类型SPan
    private boolean clickableEnabled;
    // spanclick 回调
    private OnSpanClickListener spanClickListener;

    /**
     * Reads no XML attributes, so the line limit, duration and start alpha keep their zero
     * defaults and the toggle labels stay null.
     */
    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(11)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @Override
    public void onClick(View view) {

        // 按钮不可见  返回
        if (expandCollapseView.getVisibility() != View.VISIBLE)
            return;

        // After the flip the flag names the target state, which the label, the cache and the
        // choice of end height below all use.
        isExpanded = !isExpanded;
        // 切换textView的状态
        expandCollapseView.setText(isExpanded ? expandText : collapseText);

        // 缓存当前的 text 位置的状态
        if (expandStates != null) {
            expandStates.put(position, isExpanded);
        }

        // Set before the animation starts so that onInterceptTouchEvent swallows child touches
        // until onAnimationEnd clears it.
        isAnimating = true;

        Animation animation;
        // Collapsing returns to the height cached in onMeasure. Expanding grows by the hidden text
        // height: current 300, full text 500 and visible text 200 give 600.
        if (isExpanded) {
            // isExpanded  true
            animation = new ExpandAnimation(this, getHeight(), expandedHeight);
        } else {
            // isExpanded  false
            animation = new ExpandAnimation(this, getHeight(), getHeight() + fullTextHeight - contentText.getHeight());
        }
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Drops the text to the start alpha at once; applyTransformation then raises it
                // back toward 1.
                applyAlphaAnimation(contentText, animAlphaStart);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 清除掉 所有的 动画
                clearAnimation();
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Removes any animation still attached so that two runs never overlap.
        clearAnimation();
        startAnimation(animation);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an animation is in progress, intercept all the touch events
        // to children to prevent extra clicks
        return isAnimating;
    }

    @Override
    protected void onFinishInflate() {
        // Requires the inflated children with ids expandable_text and expand_collapse; the fields
        // stay null without them.
        initViews();
    }

    private boolean needsMeasure;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The special pass runs once after each setText; a GONE view and every later pass use the
        // normal measure.
        if (!needsMeasure || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Cleared first so that the extra measure calls below do not repeat this work.
        needsMeasure = false;

        // Setting the state of the child views to be measured
        expandCollapseView.setVisibility(View.GONE);
        // 设置最大的行数 重新测量
        contentText.setMaxLines(Integer.MAX_VALUE);

        // Measured with unlimited lines and the toggle hidden, so the line count is that of the
        // whole text; text of maxCollapsedLines lines or fewer returns right after, with the
        // toggle still GONE.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取 高度信息setMaxLines决定了高度
        if (contentText.getLineCount() <= maxCollapsedLines)
            return;

        // Read before any line limit is applied, so it covers the whole text.
        fullTextHeight = calculateTextHeight(contentText);

        // Only the collapsed state gets the line limit; an expanded view keeps every line.
        if (isExpanded) contentText.setMaxLines(maxCollapsedLines);

        // Setting the state of the child views to be measured
        expandCollapseView.setVisibility(View.VISIBLE);

        // 从新测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 当前是收起状态 缓存 布局高度
        if (isExpanded) {
            // Read after layout, when real heights exist; the offset is the space the toggle and
            // padding take, and ExpandAnimation subtracts it to turn a container height into a
            // text max height.
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    offsetHeight = getHeight() - contentText.getHeight();
                }
            });
            // The height with the limit and the toggle applied, which onClick animates back to
            // when collapsing.
            expandedHeight = getMeasuredHeight();
        }
    }


    private int offsetHeight;

    private void initAttributes(AttributeSet attrs) {

        // Absent attributes fall back to 8 collapsed lines, 300 ms and a start alpha of 0.7.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppResources.StyleableRes.ExpandableTextView);
        // 默认收起的行数
        maxCollapsedLines = typedArray.getInt(AppResources.StyleableRes.ExpandableTextView_maxCollapsedLines, 8);
        // 动画时长
        animDuration = typedArray.getInt(AppResources.StyleableRes.ExpandableTextView_animDuration, 300);
        // Alpha 透明度  文字从 0.7到1的透明度
        animAlphaStart = typedArray.getFloat(AppResources.StyleableRes.ExpandableTextView_animAlphaStart, 0.7f);
        typedArray.getDrawable(AppResources.StyleableRes.ExpandableTextView_expandDrawable);
        typedArray.getDrawable(AppResources.StyleableRes.ExpandableTextView_collapseDrawable);

        // The toggle labels come from string resources, not from the styled attributes.
        expandText = getResources().getString(AppResources.StringRes.str_expand);
        collapseText = getResources().getString(AppResources.StringRes.str_pack_up);

        typedArray.recycle();
    }

    private static boolean supportsViewAlpha() {
        // View.setAlpha exists from API level 11.
        return Build.VERSION.SDK_INT >= 11;
    }

    private void initViews() {

        contentText = (TextView) findViewById(AppResources.IdRes.expandable_text);
        expandCollapseView = (TextView) findViewById(AppResources.IdRes.expand_collapse);
        // 设置文字
        expandCollapseView.setText(isExpanded ? expandText : collapseText);
        expandCollapseView.setOnClickListener(this);
    }

    @TargetApi(11)
    private static void applyAlphaAnimation(View view, float alpha) {

        // Older platforms instead get a zero-length AlphaAnimation that holds the value through
        // fillAfter.
        if (supportsViewAlpha()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            // make it instant
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    public void setText(CharSequence content) {

        // Forces the next onMeasure to recompute the heights for the new text.
        needsMeasure = true;
        // content must not be null; it is parsed as HTML, so tags such as links become spans.
        contentText.setText(Html.fromHtml(content.toString()));
        // Without this movement method the spans would not receive clicks.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        try {
            // Empty content hides the whole layout, which also makes onMeasure skip the special
            // pass.
            setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            CharSequence text = contentText.getText();
            if (text instanceof Spannable) {
                Spannable buffer = (Spannable) text;

                URLSpan[] spans = buffer.getSpans(0, text.length(),
                        URLSpan.class);
                for (URLSpan span : spans) {

                    int start = buffer.getSpanStart(span);
                    int end = buffer.getSpanEnd(span);
                    buffer.removeSpan(span);
                    // Each link range gets a RedirectURLSpan for click handling and a
                    // LinkClickableSpan for styling, both over the same start and end.
                    buffer.setSpan(new RedirectURLSpan(span.getURL()), start, end, 0);
                    buffer.setSpan(new LinkClickableSpan(), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // Set again so that the TextView shows the edited buffer.
                contentText.setText(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CharSequence getText() {
        // Returns an empty string before onFinishInflate has found the children.
        return contentText == null ? "" : contentText.getText();
    }

    private static int calculateTextHeight(TextView textView) {
        Layout layout = textView.getLayout();
        // The top of the line after the last one is the bottom of the text, plus the top and
        // bottom compound padding; this needs a non-null layout, which exists after a measure
        // pass.
        return layout.getLineTop(textView.getLineCount()) + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
    }

    @Override
    public void setClickable(boolean enable) {
        // The View implementation is not called; the flag only gates the topic callback in
        // RedirectURLSpan.
        this.clickableEnabled = enable;

    }

    public void setSpanClicklistener(OnSpanClickListener clicklistener) {
        this.spanClickListener = clicklistener;
    }

    private class LinkClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Links are drawn in one accent colour with no underline and no background.
            ds.setUnderlineText(false);
            ds.bgColor = 0;
            ds.setColor(getResources().getColor(AppResources.ResColor.color_f25e3d));
            ds.linkColor = getResources().getColor(AppResources.ResColor.color_f25e3d);
        }

        @Override
        public void onClick(View v) {
            // 不处理点击
        }
    }

    /**
     * Facade of URLSpan.
     */
    private class RedirectURLSpan extends URLSpan {
        private String url;

        public RedirectURLSpan(String url) {
            super(url);
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (LogUtil.DEBUG) LogUtil.log("重定向url RedirectURLSpan " + url);
            // 目前就 专注于处理可点击topic的链接地址吧
            // 开启了可点击 topic 才有回调  跳转topic
            if (clickableEnabled && !StringUtils.isEmpty(url) && url.contains("topicId=")) {
                String target = url;
                // Takes the value of the topicId parameter, up to the next '&'. For example,
                // "topic?topicId=42&a=1" gives "42".
                int index = target.indexOf("topicId=");
                // Only the first occurrence of "topicId=" is used.
                String result = target.substring(index + "topicId=".length(), target.length());
                int end = result.indexOf('&');
                if (end >= 0) result = result.substring(0, end);

                if (spanClickListener != null) {
                    spanClickListener.onSpanClick(result);
                }

                LogUtil.log(" resutl " + result);
            }
        }
    }


    protected class ExpandAnimation extends Animation {

        private final View targetView;
        private final int startHeight;
        private final int endHeight;

        public ExpandAnimation(View targetView, int startHeight, int endHeight) {

            this.targetView = targetView;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            // 动画的时长
            setDuration(animDuration);
        }


        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation transformation) {
            // Linear interpolation: from 300 to 600 at time 0.5 gives 450, and with an
            // offsetHeight of 100 the text may be at most 350 high.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);

            contentText.setMaxHeight(newHeight - offsetHeight);

            // Alpha moves from animAlphaStart to 1, so 0.7 at time 0.5 gives 0.85; a start of
            // exactly 1 skips the fade.
            if (Float.compare(animAlphaStart, 1.0f) != 0) {
                applyAlphaAnimation(contentText, animAlphaStart + interpolatedTime * (1.0f - animAlphaStart));
            }

            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            // Writing the layout height and requesting layout on each frame is what resizes the
            // container.
            layoutParams.height = (newHeight);
            targetView.requestLayout();
        }


        @Override
        public boolean willChangeBounds() {
            // Reports that the animation changes the view's bounds, so the surrounding area is
            // redrawn each frame.
            return true;
        }


    }

    /***
     * span click回调
     */
    public interface OnSpanClickListener {
        /**
         * Receives the topicId value taken from the clicked link.
         */
        public void onSpanClick(String topicId);
    }
}
