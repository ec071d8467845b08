/*
 * Shows report reasons as a vertical stack of inflated rows. setReports hides the layout for a
 * null or empty list. Otherwise it removes earlier rows and adds one ReportItem per entry, in list
 * order, each showing the report's type name. Each row's click hands its ReportContent object to
 * the OnReportClickListener.
 */
package com.app.widget.viewflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.ReportContent;

import java.util.List;

public class ReportItemLayout extends LinearLayout {
    public ReportItemLayout(Context context) {
        super(context);
    }

    public ReportItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ReportItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReports(List<ReportContent> reports) {
        if (reports == null || reports.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(VISIBLE);
        setOrientation(VERTICAL);
        removeAllViews();

        for (int i = 0; i < reports.size(); i++) {
            final ReportContent report = reports.get(i);
            ReportItem item = new ReportItem(getContext());
            final View itemView = item.getItemView();
            this.addView(itemView);
            // Each handler captures its own final report. The listener is looked up at click time,
            // so clicks made while none is set are dropped.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onReportClick(report);
                    }
                }
            });
            item.bind(report);
        }
    }

    public static class ReportItem {
        private View itemView;

        private TextView contentView;

        private void bindViews(View view) {
            contentView = (TextView) view.findViewById(AppResources.IdRes.tv_report_item_content);
        }

        public View getItemView() {
            return itemView;
        }

        public ReportItem(Context context) {
            itemView = View.inflate(context, AppResources.LayoutRes.report_content_item_layout, null);
            bindViews(itemView);
        }

        /**
         * The row text is the report's type name.
         */
        public void bind(ReportContent report) {
            String id = report.getId();
            String content = report.getTypeName();
            contentView.setText(content);
        }
    }

    private OnReportClickListener itemClickListener;

    public void setReportOnClickListener(OnReportClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnReportClickListener {
        void onReportClick(ReportContent report);
    }
}
