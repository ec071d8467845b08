/*
 * Shows a two-wheel age range picker, with ages 18 to 60 on each wheel, and reports the chosen
 * pair to an AgeSelectListener. The wheels are preselected from an "a-b" text passed to
 * newInstance, which stores that text and a gravity code in the arguments. onCreateView inflates
 * the layout and calls initViews, which builds both value arrays, records the matching positions
 * in startIndex and endIndex, configures the pickers and then applies those positions. The picker
 * listeners keep startAge and endAge in step with the wheels, and onClick hands those two strings
 * to the listener before dismissing. A touch outside the first child of the root view also
 * dismisses the dialog.
 */
package com.app.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.widget.pickerView.PickerView;
import com.base.util.text.StringUtils;

/**
 * 年龄范围选择
 * 
 */
public class SelectAgeScopeDialog extends FixedDialogFragment implements
        View.OnClickListener {

    /**
     * Receives the result on OK or unlimited; it may be null, and then a click only dismisses.
     */
    private AgeSelectListener ageListener;

    private PickerView startPicker, endPicker;

    /**
     * Display values for the two wheels, rebuilt by initViews each time the view is created;
     * picker positions index into these arrays.
     */
    private String[] startAges, endAges;

    /**
     * Currently selected ages as shown on the wheels; the unlimited button sets both to empty
     * strings before they reach the listener.
     */
    private String startAge = "",endAge = "";

    /**
     * Wheel positions to preselect. buildStartAges and buildEndAges set them when the preset text
     * matches; otherwise they keep their previous value, which is 0 (age 18) on a fresh instance.
     */
    private int startIndex = 0,endIndex = 0;


    /**
     * gravity 1 means top, 2 center and 3 bottom; any other value leaves the layout's own gravity.
     * itemText is two ages joined by a hyphen, such as "25-30".
     */
    public static SelectAgeScopeDialog newInstance(String itemText, int gravity) {
        SelectAgeScopeDialog f = new SelectAgeScopeDialog();
        Bundle args = new Bundle();
        args.putString("itemText", itemText);
        args.putInt("gravity", gravity);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, AppResources.StyleRes.AgePickerTheme);
    }

    /**
     * The system calls this to get the DialogFragment's layout, regardless of
     * whether it's being displayed as a dialog or an embedded fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(
                AppResources.LayoutRes.dialog_select_age_scope, container,
                false);
        initViews(view);
     	// Dismisses on any touch whose point lies outside the bounds of the root's first child;
     	// returning false leaves the event unconsumed.
     	view.setOnTouchListener(new View.OnTouchListener() {
              	@Override
              	public boolean onTouch(View v, MotionEvent event) {
              		if(v instanceof ViewGroup){
              			ViewGroup vg = (ViewGroup)v;
              			View bg = vg.getChildAt(0);
              			if(bg != null){
	              			float y = event.getY();
	              			float x= event.getX();
	              			Rect r = new Rect(bg.getLeft(),bg.getTop(),bg.getRight(),bg.getBottom());
	              			if(!r.contains((int) x, (int) y)){
	              				dismiss();
	              			}
	              			r.setEmpty();
	              		}
              		}
              		return false;
              	}
           });
        return view;
    }

    private void initViews(View view) {

        int gravity = getArguments().getInt("gravity");
        LinearLayout ll = (LinearLayout) view
                .findViewById(AppResources.IdRes.ll_select_age_dialog);
        if (gravity == 1) {
            ll.setGravity(Gravity.TOP | Gravity.CENTER);
        } else if (gravity == 2) {
            ll.setGravity(Gravity.CENTER);
        } else if (gravity == 3) {
            ll.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        }

        String itemText = getArguments().getString("itemText");
        // For "25-30", split gives ["25","30"], so startIndex becomes 7 and endIndex 12. Text
        // without exactly two hyphen-separated parts, such as "25" or "20-30-40", gives no preset,
        // and both wheels keep their current index.
        if (!TextUtils.isEmpty(itemText) && itemText.contains("-")) {
        	String[] temp = itemText.split("-");
        	if (temp.length == 2){
                startAges = buildStartAges(temp[0]);
                endAges = buildEndAges(temp[1]);
        	}else{
        		startAges = buildStartAges("");
            	endAges = buildEndAges("");
        	}
        }else{
        	startAges = buildStartAges("");
        	endAges = buildEndAges("");
        }
        
        // Seeds startAge and endAge from the preset positions, so OK reports the preselected
        // values even if the user never turns a wheel.
        if(startAges.length > startIndex){
        	startAge = startAges[startIndex];
        }
        if(endAges.length > endIndex){
        	endAge = endAges[endIndex];
        }
        ((TextView) view.findViewById(AppResources.IdRes.age_select_dialog_ok))
                .setOnClickListener(this);
        ((TextView) view.findViewById(AppResources.IdRes.age_select_dialog_unlimited))
        	.setOnClickListener(this);

        startPicker = (PickerView) view
                .findViewById(AppResources.IdRes.pv_age_start);

        // The range 0..42 maps wheel positions to indexes of startAges. The listener below reads
        // startAges[newVal], so this range must match the array length.
        startPicker.setMaxValue(startAges.length - 1);
        startPicker.setMinValue(0);
        startPicker.setDisplayedValues(startAges);
        startPicker.setFocusable(true);
        startPicker.setFocusableInTouchMode(true);
        startPicker.setEditTextInput(false);
        startPicker
                .setOnValueChangedListener(new PickerView.OnValueChangedListener() {

                    @Override
                    public void onValueChanged(PickerView picker,
                            int oldVal, int newVal) {
                        startAge = startAges[newVal];
                    }
                });
        

        endPicker = (PickerView) view
                .findViewById(AppResources.IdRes.pv_age_end);

        endPicker.setMaxValue(endAges.length - 1);
        endPicker.setMinValue(0);
        endPicker.setDisplayedValues(endAges);
        endPicker.setFocusable(true);
        endPicker.setFocusableInTouchMode(true);
        endPicker.setEditTextInput(false);
        endPicker.setOnValueChangedListener(new PickerView.OnValueChangedListener() {

            @Override
            public void onValueChanged(PickerView picker,
                    int oldVal, int newVal) {
            	endAge = endAges[newVal];
            }
        });
        // Runs only after both pickers have their ranges and displayed values, so setValue lands
        // within 0..42.
        applyPickerValues();
    }

    // Ages 18..60; remembers the index matching itemText as the start selection
    private String[] buildStartAges(String itemText) {
		String[]array = new String[43];
	    // i starts at 18 while j starts at 0, so entry j holds age 18 + j. A match for "25" sets
	    // startIndex to 7, and an empty or unmatched text leaves startIndex untouched.
	    for (int i = 18, j=0; j < array.length; i++,j++) {

	            array[j] = String.valueOf(i);
	            if (!TextUtils.isEmpty(itemText) && itemText.equals(array[j])) {
	            	startIndex = j;
	            }
	    }

		
		return array;
	}
    /**
     * Builds the same 18..60 table as buildStartAges, but a match sets endIndex instead; for "30"
     * that is 12.
     */
    private String[] buildEndAges(String itemText) {
		String[]array = new String[43];
	    for (int i = 18, j=0; j < array.length; i++,j++) {

	            array[j] = String.valueOf(i);
	            if (!TextUtils.isEmpty(itemText) && itemText.equals(array[j])) {
	            	endIndex = j;
	            }
	    }

		
		return array;
	}
    
    /**
     * Moves each wheel to its preset position and skips a wheel whose age string is empty. Any
     * exception from the picker is printed instead of aborting view creation.
     */
    private void applyPickerValues() {
       
        if (!StringUtils.isEmpty(startAge)) {
            try {
            	 startPicker.setValue(startIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(endAge)) {
            try {
            	endPicker.setValue(this.endIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Prefers dismissAllowingStateLoss, so dismissing after the host has saved its state does not
     * throw; if that call fails, it falls back to the normal dismiss.
     */
    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * super.show throws IllegalStateException once the manager has saved its state. The fallback
     * adds the fragment with commitAllowingStateLoss so the dialog still appears.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }


    public void setAgeListener(AgeSelectListener ageListener) {
        this.ageListener = ageListener;
    }

    /**
     * OK sends the current wheel values, while unlimited first clears both ages to empty strings.
     * Every click, including ids not matched here, ends by dismissing.
     */
    @Override
    public void onClick(View v) {
    	if(AppResources.IdRes.age_select_dialog_ok == v.getId()){
    		if (ageListener != null) {
    			ageListener.onComplete(startAge, endAge);
    		}
    	}else if(AppResources.IdRes.age_select_dialog_unlimited == v.getId()){
    		startAge = "";
    		endAge = "";
    		if (ageListener != null) {
    			ageListener.onComplete(startAge, endAge);
    		}
    	}
        dismiss();
    }

    public interface AgeSelectListener {

        public abstract void onComplete(String start,String end);

    }

}
