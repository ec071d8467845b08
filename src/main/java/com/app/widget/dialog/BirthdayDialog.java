/*
 * Shows a year, month and day picker dialog for choosing a birth date, and hands the chosen
 * strings to an OnCompleteListener when the finish view is clicked. newInstance stores the initial
 * date string and a layout position code in the arguments. onCreateView inflates the layout, and
 * setupViews reads those arguments, builds the value arrays and records the initial date's rows in
 * yearIndex, monthIndex and dayIndex. It then wires the pickers and calls applySelection to move
 * each picker to its row. Each picker's change listener keeps selectedYear, selectedMonth and
 * selectedDay in step with the shown row, and those three strings are what onComplete receives.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.widget.pickerView.PickerView;
import com.base.util.text.StringUtils;

/**
 * 选择出生日期
 */
public class BirthdayDialog extends FixedDialogFragment implements View.OnClickListener {

	private PickerView yearPicker;
	private PickerView monthPicker;
	private PickerView dayPicker;
	/**
	 * These are the displayed values of the three pickers; a picker value is an index into the
	 * matching array, so each change listener reads array[newVal].
	 */
	private String[] years;
	private String[] months;
	private String[] days;
	private String selectedYear = "";
	/**
	 * This is the default year row when no initial year matches: index 36 is 1964, since
	 * buildYears counts down from 2000, and buildYears overwrites it only on an exact match.
	 */
	private int yearIndex =36;

	private String selectedMonth = "";
	/**
	 * This is the default month row: index 8 is "09". Matching is by exact string, so "5" leaves
	 * it at 8 while "05" sets it to 4.
	 */
	private int monthIndex =8;

	private String selectedDay = "";
	/**
	 * This is the default day row: index 8 is "09", and buildDays replaces it only on an exact
	 * two-digit match.
	 */
	private int dayIndex =8;

	/* 定义一个接口对象，在其它类调用该类时实现接口方法 */
	private OnCompleteListener listener;

	/**
	 * 自定义一个接口
	 */
	public interface OnCompleteListener {
		 void onComplete(String year, String month, String day);
	}

	/**
	 * birthday is read as year-month-day joined by '-', e.g. "1990-05-17". gravity 1, 2 or 3
	 * places the content at top, center or bottom, and any other value leaves the layout's own
	 * gravity.
	 */
	public static BirthdayDialog newInstance(String birthday, int gravity) {
		BirthdayDialog dialog = new BirthdayDialog();
		Bundle bundle = new Bundle();
		bundle.putString("itemText", birthday);
		bundle.putInt("gravity", gravity);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, AppResources.StyleRes.AgePickerTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.LayoutRes.birthday_dialog, container, false);
		setupViews(view);
		// Dismisses when a touch lands outside the bounds of the root's first child; returning
		// false leaves the event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch (View v, MotionEvent event){
				if (v instanceof ViewGroup) {
					View view = ((ViewGroup) v).getChildAt(0);
					if (view != null) {
						float y = event.getY();
						float x = event.getX();
						Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

						// 点击内容区域之外时关闭
						if (!rect.contains((int) x, (int) y))
							BirthdayDialog.this.dismiss();

						rect.setEmpty();
					}
				}
				return false;
			}
		});
		return view;
	}

	private void setupViews(View view) {
		int gravity = getArguments().getInt("gravity");
		LinearLayout linearLayout2 = (LinearLayout) view.findViewById(AppResources.IdRes.ll_birthday_dialog);
		if (gravity == 1) {
			linearLayout2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		} else if (gravity == 2) {
			linearLayout2.setGravity(Gravity.CENTER);
		} else if (gravity == 3) {
			linearLayout2.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		}

		String birthday = getArguments().getString("itemText");
		// Only a string that splits into exactly three parts seeds the indexes; null, "" or other
		// shapes build the arrays with no match, so the defaults stay. For example, "1990-05-17"
		// gives yearIndex 10, monthIndex 4 and dayIndex 16.
		if (TextUtils.isEmpty(birthday)== false&&birthday.contains("-")) {
			String[] birthdays=birthday.split("-");
			if(birthdays.length==3){
				years = buildYears(birthdays[0]);
				months = buildMonths(birthdays[1]);
				days = buildDays(birthdays[2]);
			}else{
				years = buildYears("");
				months = buildMonths("");
				days = buildDays("");
			}
		}else{
			years = buildYears("");
			months = buildMonths("");
			days = buildDays("");
		}
		// With 48, 12 and 31 entries these checks pass for any index the builders can set, so the
		// selected strings start at the initial or default row even if the user never turns a
		// picker.
		if(years.length>yearIndex){
			selectedYear = years[yearIndex];
		}
		if(months.length>monthIndex){
			selectedMonth = months[monthIndex];
		}
		if(days.length>dayIndex){
			selectedDay = days[dayIndex];
		}
		yearPicker = (PickerView) view.findViewById(AppResources.IdRes.number_picker_year);
		// A range of 0..length-1 makes picker values equal to array indexes, which the change
		// listener below relies on.
		yearPicker.setMaxValue(years.length-1);
		yearPicker.setMinValue(0);
		yearPicker.setDisplayedValues(years);
		yearPicker.setFocusable(true);
		yearPicker.setFocusableInTouchMode(true);
		// 强制焦点，避免弹出虚拟键盘
		yearPicker.setEditTextInput(false);

		ImageView yearNumUp = (ImageView) view.findViewById(AppResources.IdRes.num_up_year);
		ImageView yearNumDown = (ImageView) view.findViewById(AppResources.IdRes.num_down_year);

		Button be_marriage = (Button) view.findViewById(AppResources.IdRes.btn_ok);
		TextView btn_age_tv_finish = (TextView) view.findViewById(AppResources.IdRes.age_dialog_finish);
		btn_age_tv_finish.setOnClickListener(this);
		be_marriage.setOnClickListener(this);
		yearNumUp.setOnClickListener(this);
		yearNumDown.setOnClickListener(this);

		yearPicker.setOnValueChangedListener(new PickerView.OnValueChangedListener() {
			@Override
			public void onValueChanged(PickerView picker, int oldVal, int newVal) {
				selectedYear = years[newVal];
			}
		});

		monthPicker = (PickerView) view.findViewById(AppResources.IdRes.number_picker_month);
		monthPicker.setMaxValue(months.length-1);
		monthPicker.setMinValue(0);
		monthPicker.setDisplayedValues(months);
		monthPicker.setFocusable(true);
		monthPicker.setFocusableInTouchMode(true);
		// 强制焦点，避免弹出虚拟键盘
		monthPicker.setEditTextInput(false);
		ImageView monthNumUp = (ImageView) view.findViewById(AppResources.IdRes.num_up_month);
		ImageView monthNumDown = (ImageView) view.findViewById(AppResources.IdRes.num_down_month);
		monthNumUp.setOnClickListener(this);
		monthNumDown.setOnClickListener(this);

		monthPicker.setOnValueChangedListener(new PickerView.OnValueChangedListener() {
			@Override
			public void onValueChanged(PickerView picker, int oldVal, int newVal) {
				selectedMonth = months[newVal];
			}
		});

		dayPicker = (PickerView) view.findViewById(AppResources.IdRes.number_picker_day);
		dayPicker.setMaxValue(days.length-1);
		dayPicker.setMinValue(0);
		dayPicker.setDisplayedValues(days);
		dayPicker.setFocusable(true);
		dayPicker.setFocusableInTouchMode(true);
		// 强制焦点，避免弹出虚拟键盘
		dayPicker.setEditTextInput(false);
		ImageView dayNumUp = (ImageView) view.findViewById(AppResources.IdRes.num_up_day);
		ImageView dayNumDown = (ImageView) view.findViewById(AppResources.IdRes.num_down_day);

		dayNumUp.setOnClickListener(this);
		dayNumDown.setOnClickListener(this);

		dayPicker.setOnValueChangedListener(new PickerView.OnValueChangedListener() {
			@Override
			public void onValueChanged(PickerView picker, int oldVal, int newVal) {
				selectedDay = days[newVal];
			}
		});
		// This runs last because applySelection sets values on all three pickers, which are only
		// found and given ranges above.
		applySelection();
	}

	private String[] buildYears(String year){
		// There are 48 years, from 2000 down to 1953, newest first; an initial year outside this
		// span leaves yearIndex unchanged.
		String years[]=new String[48];
		for (int i = 0, j = 2000; i < years.length; i++, j--) {
			years[i] = String.valueOf(j);
			if (TextUtils.isEmpty(year)==false&&years[i].equals(year)) {
				yearIndex=i;
			}
		}
		return years;
	}

	private String[] buildMonths(String month){
		String months[]=new String[12];
		for (int i = 0, j = 1; i < months.length; i++, j++) {
			// Indexes 0-8 (months 1-9) get a leading zero, so the values read "01" to "12".
			if(i<9){
				months[i] = "0"+j;
			}else{
				months[i] = String.valueOf(j);
			}
			if (TextUtils.isEmpty(month)==false&&month.equals(months[i])) {
				monthIndex=i;
			}
		}
		return months;
	}

	private String[] buildDays(String day){
		// There are always 31 days whatever the month, padded like the months, "01" to "31".
		String days[]=new String[31];
		for (int i = 0, j = 1; i < days.length; i++, j++) {

			if(i<9){
				days[i] = "0"+j;
			}else{
				days[i] = String.valueOf(j);
			}
			if (TextUtils.isEmpty(day)==false&&day.equals(days[i])) {
				dayIndex=i;
			}
		}
		return days;
	}


	/**
	 * A picker is moved only when its selected string is non-empty; any exception from setValue is
	 * printed and not rethrown.
	 */
	private void applySelection(){
		if (StringUtils.isEmpty(selectedYear) == false) {
			try {
				yearPicker.setValue(yearIndex);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(StringUtils.isEmpty(selectedMonth)==false) {
			try {
				monthPicker.setValue(monthIndex);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if(StringUtils.isEmpty(selectedDay)==false) {
			try {
				dayPicker.setValue(dayIndex);
			}catch (Exception e){
				e.printStackTrace();
			}
		}


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void dismiss() {
		try {
			super.dismissAllowingStateLoss();
		}catch (Exception e){
			e.printStackTrace();
			super.dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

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


	public void setListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		
		// Up arrows call scroll(false) and down arrows scroll(true), for each of the three
		// pickers.
		if(AppResources.IdRes.num_up_year==v.getId()){
			yearPicker.scroll(false);
		}else if(AppResources.IdRes.num_down_year==v.getId()){
			yearPicker.scroll(true);
		}

		if(AppResources.IdRes.num_up_month==v.getId()){
			monthPicker.scroll(false);
		}else if(AppResources.IdRes.num_down_month==v.getId()){
			monthPicker.scroll(true);
		}

		if(AppResources.IdRes.num_up_day==v.getId()){
			dayPicker.scroll(false);
		}else if(AppResources.IdRes.num_down_day==v.getId()){
			dayPicker.scroll(true);
		}else if(AppResources.IdRes.age_dialog_finish==v.getId()){
			// listener is null after recreation unless setListener is called again, and then the
			// selection is not delivered.
			if (listener != null) {
				listener.onComplete(selectedYear,selectedMonth,selectedDay);
			}
			// Dismissal follows whether or not a listener is set, so the finish view always closes
			// the dialog.
			dismiss();
		}

		
	}
	
}
