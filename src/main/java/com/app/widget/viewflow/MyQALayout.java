/*
 * Lists question-and-answer entries as a vertical stack of inflated rows. setQas hides the layout
 * for a null or empty list. Otherwise it removes old rows and adds one MyQaItem per entry, in list
 * order. Each row shows the question text found in the DictionaryCache by the entry's id, along
 * with the stored answer, and passes its MyQa to the listener when clicked.
 */
package com.app.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.dict.DictionaryCache;
import com.app.entity.model.MyQa;

import java.util.List;

public class MyQALayout extends LinearLayout {

    public MyQALayout(Context context) {
        super(context);
    }

    public MyQALayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQas(List<MyQa> qas, DictionaryCache dictionaryCache) {
        if (qas == null || qas.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(VISIBLE);
        setOrientation(VERTICAL);
        removeAllViews();

        for (int i = 0; i < qas.size(); i++) {
            final MyQa qa = qas.get(i);
            MyQaItem item = new MyQaItem(getContext());
            final View itemView = item.getItemView();
            this.addView(itemView);
            // The listener field is read at click time, so a listener set after setQas still
            // receives clicks, and clicks made while none is set are dropped.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(qa, v);
                    }
                }
            });
            item.bind(qa, dictionaryCache);
        }
    }

    public static class MyQaItem {
        private View itemView;

        private TextView questionView;
        private TextView answerView;

        private void bindViews(View view) {
            questionView = (TextView) view.findViewById(AppResources.IdRes.tv_qa_item_question);
            answerView = (TextView) view.findViewById(AppResources.IdRes.tv_qa_item_answer);
        }

        public View getItemView() {
            return itemView;
        }

        public MyQaItem(Context context) {
            itemView = View.inflate(context, AppResources.LayoutRes.my_qa_item, null);
            bindViews(itemView);
        }

        /**
         * The question text comes from the cache's question list matched on the entry id, not from
         * the MyQa; the answer is taken from the MyQa as is.
         */
        public void bind(MyQa qa, DictionaryCache dictionaryCache) {
            String questionId = qa.getId();
            String question = dictionaryCache.findName(dictionaryCache.getInfoQuestions(), questionId);
            String answer = qa.getAnswer();
            questionView.setText(question);
            answerView.setText(answer);
        }
    }

    /**
     * Typed to MyQa, but the setter takes the raw interface, so any OnItemClickListener is
     * accepted without a type check.
     */
    private OnItemClickListener<MyQa> itemClickListener;

    /**
     * item的点击回调
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T t, View v);
    }
}
