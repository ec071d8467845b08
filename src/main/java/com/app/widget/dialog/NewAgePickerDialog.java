/*
 * A dialog fragment that lets the user pick an age from 18 to 65 on a picker and reports it
 * through a callback. The picker works on indexes 0 to 47, and the dialog converts them to ages by
 * adding 18 in both directions. The age text is kept across recreation through the "age" bundle
 * key and is parsed back into the picker once the views exist. Confirming reports the age and
 * dismisses the dialog. Cancelling reports onCancelled, and a touch outside the dialog's content
 * dismisses it.
 */
package com.app.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.app.AppResources;
import com.app.widget.pickerView.PickerView;
import com.base.util.text.StringUtils;

/**
 * 年龄选择对话框
 */
public class NewAgePickerDialog extends FixedDialogFragment implements View.OnClickListener {
    /**
     * Displays the strings from buildAgeRange, so its value is an index and not an age.
     */
    private PickerView picker;

    /**
     * Age text restored from saved state; restoreAge reads a leading age from it, and
     * onSaveInstanceState writes it back unchanged.
     */
    private String ageText = "";

    /**
     * Age that is reported on confirm; it stays 18 until the picker moves or a saved age is
     * restored.
     */
    private int selectedAge = 18;

    public static interface AgeSelectionListener {
        public void onCancelled();

        public void onAgeSelected(String age);
    }

    /**
     * May be null, in which case confirm and cancel just close the dialog.
     */
    private AgeSelectionListener callback;

    public void setCallback(AgeSelectionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (savedState != null) {
            // onCreateView reads the same key again, so the text is restored even if only one of
            // the two bundles is non-null.
            ageText = savedState.getString("age");
        }
        this.setStyle(DialogFragment.STYLE_NO_FRAME, AppResources.StyleRes.AgePickerTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ageText = savedInstanceState.getString("age");
        }
        View view = inflater.inflate(AppResources.LayoutRes.new_age_picker_dialog_layout, container, false);

        initViews(view);

        // 点击内容区域以外时关闭对话框
        view.setOnTouchListener(new View.OnTouchListener() {

            // Treats the root as a container whose first child is the visible content; a touch
            // outside that child's bounds dismisses the dialog.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!(view instanceof ViewGroup)) {
                    return false;
                }
                ViewGroup group = (ViewGroup) view;
                View child = group.getChildAt(0);
                if (child != null) {
                    float y = event.getY();
                    float x = event.getX();
                    Rect childRect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    if (!childRect.contains((int) x, (int) y)) {
                        dismiss();
                    }
                    childRect.setEmpty();
                }
                // Returning false leaves the touch unconsumed, so the content still receives its
                // own touches.
                return false;
            }
        });

        return view;
    }

    private void initViews(View view) {

        picker = (PickerView) view.findViewById(AppResources.IdRes.number_picker_1);

        // buildAgeRange yields 48 entries, so the index range is 0..47.
        picker.setMaxValue(buildAgeRange().length - 1);
        picker.setMinValue(0);

        picker.setDisplayedValues(buildAgeRange());

        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        picker.setEditTextInput(false);

        ImageView numUp = (ImageView) view.findViewById(AppResources.IdRes.num_up_1);
        ImageView numDown = (ImageView) view.findViewById(AppResources.IdRes.num_down_1);
        Button btnOk = (Button) view.findViewById(AppResources.IdRes.btn_ok);

        btnOk.setOnClickListener(this);
        numUp.setOnClickListener(this);
        numDown.setOnClickListener(this);

        picker.setOnValueChangedListener(new PickerView.OnValueChangeListener() {

            @Override
            public void onValueChange(PickerView picker, int oldVal, int newVal) {
                // Index back to age, for example index 0 gives 18 and index 47 gives 65.
                selectedAge = newVal + 18;
            }
        });

        // Runs after the picker's range is set, so setValue receives an index inside 0..47.
        restoreAge();

    }

    /**
     * Parses the first two characters as the age, so "30..." gives 30 and picker index 12; text
     * shorter than two characters or non-numeric throws, and the exception is only printed,
     * leaving the default 18.
     */
    private void restoreAge() {
        if (!StringUtils.isEmpty(ageText)) {

            try {
                String s = ageText.substring(0, 2);
                selectedAge = Integer.valueOf(s);
                picker.setValue(selectedAge - 18);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (AppResources.IdRes.num_up_1 == v.getId()) {
            picker.changeValueByOne(false);
        } else if (AppResources.IdRes.num_down_1 == v.getId()) {
            picker.changeValueByOne(true);
        } else if (AppResources.IdRes.btn_ok == v.getId()) {
            onConfirm();
        }
    }

    /**
     * Reports the age as a decimal string, for example "18" when the picker was never moved, and
     * then closes the dialog.
     */
    private void onConfirm() {
        if (callback != null) {
            callback.onAgeSelected(selectedAge + "");
        }
        dismiss();
    }

    /**
     * 构建18到65岁的年龄数组，用作picker的显示值
     */
    private String[] buildAgeRange() {
        int minAge = 18;
        int maxAge = 65;
        // 65 - 18 + 1 = 48 slots, filled with "18" through "65" in order.
        String[] result = new String[maxAge - minAge + 1];
        int age = minAge;
        for (int i = 0; i < result.length; i++, age++) {
            result[i] = age + "";
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("age", ageText);
        }
    }

    @Override
    public void dismiss() {
        try {
            // The state-loss variant avoids an exception when dismissing after the host has saved
            // its state; plain dismiss is only the fallback.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only cancellation reaches onCancelled; confirming goes through dismiss and does not call
        // it.
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Skips showing when the fragment is already added, so repeated calls do not add it
            // twice.
            if (!isAdded())
                super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (!isAdded()) {
                // Fallback after an IllegalStateException, typically from showing after state was
                // saved, commits allowing state loss.
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }
        }
    }
}
