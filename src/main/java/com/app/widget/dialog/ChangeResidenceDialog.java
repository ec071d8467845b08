/*
 * Shows a frameless dialog for picking a place from region lists held by DictionaryCache, in one
 * of three modes chosen by the "flag" argument: province, city and district columns; province and
 * city columns; or one province column headed by an entry with id "0". onCreateView inflates the
 * layout for the mode and calls the matching setup method. Each setup method reads preselected
 * IdNamePair arguments, loads the lists, builds name arrays (which also set the selected index
 * fields) and then configures the PickerViews. Arrow buttons reach the pickers through onClick,
 * which dispatches by mode. The OK button hands the pairs at the current indices to the listener,
 * if one is set, and then dismisses.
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
import com.app.dict.DictionaryCache;
import com.app.entity.model.IdNamePair;
import com.app.widget.pickerView.PickerView;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;

import java.util.ArrayList;

public class ChangeResidenceDialog extends FixedDialogFragment implements
		View.OnClickListener {
	/**
	 * 地区管理
	 */
	private DictionaryCache areaManager;
	/**
	 * Receives the chosen pairs when OK is pressed; while it is null, OK only dismisses.
	 */
	private OnResidenceSelectedListener listener;
	/**
	 * 省
	 */
	private ArrayList<IdNamePair> provinces;
	/**
	 * 市
	 */
	private ArrayList<IdNamePair> cities;
	/**
	 * 区
	 */
	private ArrayList<IdNamePair> areas;

	/**
	 * mode
	 */
	private String mode;
	/**
	 * 当前省索引
	 */
	private int provinceIndex;
	/**
	 * 当前市索引
	 */
	private int cityIndex;
	/**
	 * 当前区索引
	 */
	private int areaIndex;

	/**
	 * Pickers and name arrays for "change_home_range" mode; each names array is parallel by index
	 * to provinces, cities or areas.
	 */
	private PickerView provincePicker;
	private PickerView cityPicker;
	private PickerView areaPicker;
	private String[] provinceNames;
	private String[] cityNames;
	private String[] areaNames;

	/**
	 * 当前省索引
	 */
	private int oldProvinceIndex;
	/**
	 * 当前市索引
	 */
	private int oldCityIndex;

	/**
	 * Pickers, names and lists for "change_old_home_range" mode, kept apart from the fields above
	 * so the two modes share no index state.
	 */
	private PickerView oldProvincePicker;
	private PickerView oldCityPicker;
	private String[] oldProvinceNames;
	private String[] oldCityNames;

	private ArrayList<IdNamePair> oldProvinces;
	private ArrayList<IdNamePair> oldCities;

	/**
	 * 当前省索引
	 */
	private int matcherProvinceIndex;

	/**
	 * State for "change_matcher_home_range" mode; matcherProvinces is a copy of the province list
	 * with the id "0" entry in front.
	 */
	private PickerView matcherProvincePicker;
	private ArrayList<IdNamePair> matcherProvinces;
	private String[] matcherProvinceNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME,
				AppResources.StyleRes.AgePickerTheme);
		// Fetched here because each setup method reached from onCreateView reads from areaManager,
		// and onCreate runs first.
		areaManager = DictionaryCache.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// getArguments() must be non-null with a "flag" string; if the flag matches none of the
		// three modes, view stays null and the fragment shows no content.
		mode = getArguments().getString("flag");

		if ("change_home_range".equals(mode)) {
			view = inflater.inflate(AppResources.LayoutRes.change_dialog_area,
					container, false);
			setupHomeRangePickers(view);
		} else if("change_old_home_range".equals(mode)){
			view = inflater
					.inflate(AppResources.LayoutRes.change_home_dialog, container,
							false);
			setupOldHomeRangePickers(view);
		}else if("change_matcher_home_range".equals(mode)){
			view = inflater
					.inflate(AppResources.LayoutRes.change_matcher_province, container,
							false);
			setupMatcherPickers(view);
		}

		// 设置取消对话框
		if (view != null) {
			// Closes the dialog when a touch lands outside the first child of the root layout. The
			// touch coordinates and the child's left, top, right and bottom are both relative to
			// the root, so they can be compared directly. Example: child bounds 0,1200 to
			// 1080,1920 and a tap at y=600 gives dismiss().
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v instanceof ViewGroup) {
						View picker = ((ViewGroup) v).getChildAt(0);
						if (picker != null) {
							float y = event.getY();
							float x = event.getX();
							Rect rect = new Rect(picker.getLeft(),
									picker.getTop(), picker.getRight(),
									picker.getBottom());
							if (!rect.contains((int) x, (int) y)) {
								dismiss();
							}
							rect.setEmpty();
						}
					}
					// Returning false leaves the event unconsumed, so each later event of the same
					// gesture is checked the same way.
					return false;
				}
			});
		}

		return view;

	}

	/**
	 * Sets up the three-column cascade. Order matters: buildProvinceNames sets provinceIndex
	 * before the picker value is applied, and cities and areas are loaded before their columns are
	 * built. A province id of "0" or empty is turned into "" before it is used to look up cities.
	 */
	private void setupHomeRangePickers(View view) {
		IdNamePair province = null;
		if (getArguments().getSerializable("province") != null) {
			province = (IdNamePair) getArguments().getSerializable("province");
		}

		IdNamePair currentCity = null;
		if (getArguments().getSerializable("city") != null) {
			currentCity = (IdNamePair) getArguments().getSerializable("city");
		}

		provinces = areaManager.getAreas();
		provinceNames = buildProvinceNames(province);

		if (province != null) {
			String provinceId = province.getId();
			if (provinceId.equals("0") || StringUtils.isEmpty(provinceId)) {
				provinceId = "";
			}

			cities = areaManager.getCities(provinceId);
			if (cities != null) {
				IdNamePair pair = currentCity;
				// With no preselected city, or one with id "0", the districts shown belong to the
				// first city in the list.
				if (pair == null || pair.getId().equals("0")) {
					areas = areaManager.getDistricts(provinceId, cities.get(0).getId());
				} else {
					areas = areaManager.getDistricts(provinceId, pair.getId());
				}
			}
		}else {
			// provinceIndex is 0 here, because buildProvinceNames(null) reset it.
			if (provinces.size() > provinceIndex) {
				cities = areaManager.getCities(provinces.get(provinceIndex).getId());
				if (cities != null) {
					areas = areaManager.getDistricts(provinces.get(provinceIndex).getId(),
							cities.get(0).getId());
				}
			}
		}

		provincePicker = (PickerView) view
				.findViewById(AppResources.IdRes.number_picker_province);
		provincePicker.setMaxValue(provinceNames.length - 1);
		provincePicker.setMinValue(0);
		provincePicker.setDisplayedValues(provinceNames);
		provincePicker.setFocusable(true);
		provincePicker.setFocusableInTouchMode(true);
		provincePicker.setEditTextInput(false);
		provincePicker.setValue(provinceIndex);

		ImageView provinceUp = (ImageView) view
				.findViewById(AppResources.IdRes.num_up_province);
		ImageView provinceDown = (ImageView) view
				.findViewById(AppResources.IdRes.num_down_province);
		provinceUp.setOnClickListener(this);
		provinceDown.setOnClickListener(this);

		provincePicker
				.setOnValueChangedListener(new PickerView.OnValueChangedListener() {

					@Override
					public void onValueChange(PickerView picker, int oldVal, int newVal) {
						// On a province change, cities are reloaded and cityIndex is reset to 0 by
						// buildCityNames(null). Only then are districts reloaded, so the district
						// lookup uses the first city of the new province. A column that was absent
						// at setup (cities or areas null) stays absent.
						provinceIndex = newVal;
						if (cities != null) {
							IdNamePair pair = provinces.get(provinceIndex);
							cities = areaManager.getCities(pair.getId());

							cityNames = buildCityNames(null);

							refreshCityPicker();

						}
						if (areas != null) {
							if (provinces != null) {
								if (provinces.size() > provinceIndex) {
									if (cityIndex < cities.size()) {
										IdNamePair pair = cities
												.get(cityIndex);
										areas = areaManager.getDistricts(
												provinces.get(provinceIndex)
														.getId(),
												pair.getId());
										areaNames = buildAreaNames(null);

										refreshAreaPicker();
									}

								}
							}

						}
					}
				});

		// The city column is configured only when a city list was found; otherwise cityPicker
		// stays null.
		if(cities != null){
			cityNames = buildCityNames(currentCity);
			cityPicker = (PickerView) view
					.findViewById(AppResources.IdRes.number_picker_city);
			refreshCityPicker();

			ImageView cityUp = (ImageView) view
					.findViewById(AppResources.IdRes.num_up_city);
			ImageView cityDown = (ImageView) view
					.findViewById(AppResources.IdRes.num_down_city);
			cityUp.setOnClickListener(this);
			cityDown.setOnClickListener(this);

			cityPicker
					.setOnValueChangedListener(new PickerView.OnValueChangedListener() {
						@Override
						public void onValueChange(PickerView picker, int oldVal, int newVal) {
							// Districts are reloaded only when both the city id and the province
							// id are non-empty. Otherwise the previous district list is kept, but
							// its names are still rebuilt and areaIndex is reset to 0.
							cityIndex = newVal;
							
							LogUtil.log("pickerCity ====pickerProvince=onValueChange====indexCity= "+oldCityIndex);
							String cityId = null;
							if (cities != null) {
								if(cities.size()>cityIndex){
									IdNamePair pairCity = cities
											.get(cityIndex);
									if (pairCity != null) {
										cityId = pairCity.getId();
									}
								}
							}

							if(provinces != null){
								if(provinces.size()>provinceIndex){
									IdNamePair pairProvince = provinces
											.get(provinceIndex);

									String provinceId = null;
									if (pairProvince != null) {
										provinceId = pairProvince.getId();
									}

									if (areaManager != null) {
										if (!StringUtils.isEmpty(cityId)
												&& !StringUtils.isEmpty(provinceId)) {
											areas = areaManager.getDistricts(
													provinceId, cityId);
										}
									}

									areaNames = buildAreaNames(null);

									refreshAreaPicker();
								}
							}

						}

					});
		}

		if (areas != null) {
			IdNamePair currentArea = null;
			if (getArguments().getSerializable("area") != null) {
				currentArea = (IdNamePair) getArguments().getSerializable("area");
			}
			areaNames = buildAreaNames(currentArea);

			areaPicker = (PickerView) view
					.findViewById(AppResources.IdRes.number_picker_area);
			refreshAreaPicker();

			ImageView areaUp = (ImageView) view
					.findViewById(AppResources.IdRes.num_up_area);
			ImageView areaDown = (ImageView) view
					.findViewById(AppResources.IdRes.num_down_area);
			areaUp.setOnClickListener(this);
			areaDown.setOnClickListener(this);

			areaPicker
					.setOnValueChangedListener(new PickerView.OnValueChangedListener() {
						@Override
						public void onValueChange(PickerView picker, int oldVal, int newVal) {
							areaIndex = newVal;
							
							LogUtil.log("pickerCity ====pickerProvince=onValueChange====indexCity= "+oldCityIndex);
						}
					});
		}

		// The listener is called only when all three indices fall within their lists. In every
		// case the dialog is then dismissed.
		Button btnOk = (Button) view.findViewById(AppResources.IdRes.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && provinces != null && provinceIndex < provinces.size()) {
					if (cities != null && cityIndex < cities.size()) {
						if (areas != null && areaIndex < areas.size()) {
							listener.onResidenceSelected(
									provinces.get(provinceIndex),
									cities.get(cityIndex), areas.get(areaIndex));
						}
					}
				}
				dismiss();
			}
		});
	}

	// 设置区
	private String[] buildAreaNames(IdNamePair aId) {
		String[] names = null;
		if (areas != null) {
			names = new String[areas.size()];
			if (aId != null) {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = areas.get(i);
					if (pair.getName().equals(aId.getName())) {
						areaIndex = i;
					}
					names[i] = pair.getName();
				}
			} else {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = areas.get(i);
					names[i] = pair.getName();
				}
				areaIndex = 0;
			}
		}
		return names;
	}

	// 设置市
	private String[] buildCityNames(IdNamePair cId) {
		String[] names = null;
		if (cities != null) {
			names = new String[cities.size()];
			if (cId != null) {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = cities.get(i);
					if (pair.getName().equals(cId.getName())) {
						cityIndex = i;
					}
					names[i] = pair.getName();
				}
			} else {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = cities.get(i);
					names[i] = pair.getName();
				}
				cityIndex = 0;
			}
		}
		return names;
	}

	/**
	 * Applies the names only when areaIndex is inside the array. The range is 0 to length-1, so
	 * each name maps to one value (3 names give 0..2). Exceptions, such as a null areaNames or
	 * areaPicker, are caught and printed so the dialog keeps running.
	 */
	private void refreshAreaPicker() {
		try {
			if (areaNames.length > areaIndex) {
				areaPicker.setMaxValue(areaNames.length - 1);
				areaPicker.setMinValue(0);
				areaPicker.setDisplayedValues(areaNames);
				areaPicker.setFocusable(true);
				areaPicker.setFocusableInTouchMode(true);
				areaPicker.setEditTextInput(false);
				areaPicker.setValue(areaIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as refreshAreaPicker but for the city column, using cityNames and cityIndex.
	 */
	private void refreshCityPicker() {
		try {
			if (cityNames.length > cityIndex) {
				cityPicker.setMaxValue(cityNames.length - 1);
				cityPicker.setMinValue(0);
				cityPicker.setDisplayedValues(cityNames);
				cityPicker.setFocusable(true);
				cityPicker.setFocusableInTouchMode(true);
				cityPicker.setEditTextInput(false);
				cityPicker.setValue(cityIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置省
	private String[] buildProvinceNames(IdNamePair pId) {
		String[] names = null;
		if (provinces != null) {
			names = new String[provinces.size()];
			if (pId != null) {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = provinces.get(i);
					
					if(!StringUtils.isEmpty(pId.getName())){
						if (pair.getName().equals(pId.getName())) {
							provinceIndex = i;
						}
					}else {
						if (!StringUtils.isEmpty(pId.getId())) {
							if (pair.getId().equals(pId.getId())) {
								provinceIndex = i;
							}
						}
					}

					names[i] = pair.getName();
				}
			} else {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = provinces.get(i);
					names[i] = pair.getName();
				}
				provinceIndex = 0;
			}
		}
		return names;
	}

	/**
	 * Two-column variant: province and city, with no district column. A province id of "0" is
	 * replaced by "1" both here and in buildOldProvinceNames, so the city list and the highlighted
	 * province come from the same id.
	 */
	private void setupOldHomeRangePickers(View view) {
		
		IdNamePair province = null;
		if (getArguments().getSerializable("province") != null) {
			province = (IdNamePair) getArguments().getSerializable("province");
		}

		oldProvinces = areaManager.getAreas();
		oldProvinceNames = buildOldProvinceNames(province);

		if (province != null) {
			String provinceId = province.getId();
			if (provinceId.equals("0")) {
				provinceId = "1";
			}

			oldCities = areaManager.getCities(provinceId);
		}else {
			if (oldProvinces.size() > oldProvinceIndex) {
				oldCities = areaManager.getCities(oldProvinces.get(oldProvinceIndex).getId());
			}
		}

		oldProvincePicker = (PickerView) view
				.findViewById(AppResources.IdRes.number_picker_province);
		oldProvincePicker.setMaxValue(oldProvinceNames.length - 1);
		oldProvincePicker.setMinValue(0);
		oldProvincePicker.setDisplayedValues(oldProvinceNames);
		oldProvincePicker.setFocusable(true);
		oldProvincePicker.setFocusableInTouchMode(true);
		oldProvincePicker.setEditTextInput(false);
		oldProvincePicker.setValue(oldProvinceIndex);

		ImageView provinceUp = (ImageView) view
				.findViewById(AppResources.IdRes.num_up_province);
		ImageView provinceDown = (ImageView) view
				.findViewById(AppResources.IdRes.num_down_province);
		provinceUp.setOnClickListener(this);
		provinceDown.setOnClickListener(this);

		oldProvincePicker
				.setOnValueChangedListener(new PickerView.OnValueChangedListener() {

					@Override
					public void onValueChange(PickerView picker, int oldVal, int newVal) {
						// Changing the province reloads cities and resets oldCityIndex to 0
						// through buildOldCityNames(null). This runs only if a city list existed
						// at setup.
						oldProvinceIndex = newVal;
						if (oldCities != null) {
							IdNamePair pair = oldProvinces.get(oldProvinceIndex);
							oldCities = areaManager.getCities(pair.getId());

							oldCityNames = buildOldCityNames(null);

							refreshOldCityPicker();

						}
					}
				});

		if(oldCities != null){
			IdNamePair currentCity = null;
			if(getArguments().getSerializable("city") != null) {
				currentCity = (IdNamePair) getArguments().getSerializable("city");
			}

			oldCityNames = buildOldCityNames(currentCity);
			oldCityPicker = (PickerView) view
					.findViewById(AppResources.IdRes.number_picker_city);
			refreshOldCityPicker();

			ImageView cityUp = (ImageView) view
					.findViewById(AppResources.IdRes.num_up_city);
			ImageView cityDown = (ImageView) view
					.findViewById(AppResources.IdRes.num_down_city);
			cityUp.setOnClickListener(this);
			cityDown.setOnClickListener(this);

			oldCityPicker
					.setOnValueChangedListener(new PickerView.OnValueChangedListener() {
						@Override
						public void onValueChange(PickerView picker, int oldVal, int newVal) {
							oldCityIndex = newVal;
							
							LogUtil.log("pickerCity ====pickerProvince=onValueChange====indexCity= "+oldCityIndex);
						}
					});
		}

		Button btnOk = (Button) view.findViewById(AppResources.IdRes.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The area argument is always null in this mode, and the listener is called only
				// when both indices are in range.
				if(listener != null){
					if (oldProvinces != null && oldProvinceIndex < oldProvinces.size()) {
						if (oldCities != null && oldCityIndex < oldCities.size()) {
							listener.onResidenceSelected(
									oldProvinces.get(oldProvinceIndex),
									oldCities.get(oldCityIndex), null);
						}
					}
				}
				
				dismiss();
			}
		});
	}

	/**
	 * Same as refreshCityPicker but for oldCityPicker, oldCityNames and oldCityIndex.
	 */
	private void refreshOldCityPicker() {
		try {
			if (oldCityNames.length > oldCityIndex) {
				oldCityPicker.setMaxValue(oldCityNames.length - 1);
				oldCityPicker.setMinValue(0);
				oldCityPicker.setDisplayedValues(oldCityNames);
				oldCityPicker.setFocusable(true);
				oldCityPicker.setFocusableInTouchMode(true);
				oldCityPicker.setEditTextInput(false);
				oldCityPicker.setValue(oldCityIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置省
	private String[] buildOldProvinceNames(IdNamePair pId) {
		String[] names = null;
		if (oldProvinces != null) {
			names = new String[oldProvinces.size()];
			if (pId != null) {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = oldProvinces.get(i);

					if (!StringUtils.isEmpty(pId.getName())) {
						if (pair.getName().equals(pId.getName())) {
							oldProvinceIndex = i;
						}
					} else {
						if (!StringUtils.isEmpty(pId.getId())) {
							String provinceId = pId.getId();
							if (provinceId.equals("0")) {
								provinceId = "1";
							}
							if (pair.getId().equals(provinceId)) {
								oldProvinceIndex = i;
							}
						}
					}

					names[i] = pair.getName();
				}
			} else {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = oldProvinces.get(i);
					names[i] = pair.getName();
				}
				oldProvinceIndex = 0;
			}
		}
		return names;
	}

	// 设置市
	private String[] buildOldCityNames(IdNamePair cId) {
		String[] names = null;
		if (oldCities != null) {
			names = new String[oldCities.size()];
			if (cId != null) {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = oldCities.get(i);

					if (!StringUtils.isEmpty(cId.getName())) {
						if (pair.getName().equals(cId.getName())) {
							oldCityIndex = i;
						}
					} else {
						if (!StringUtils.isEmpty(cId.getId())) {
							if (pair.getId().equals(cId.getId())) {
								oldCityIndex = i;
							}
						}
					}

					names[i] = pair.getName();
				}
			} else {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = oldCities.get(i);
					names[i] = pair.getName();
				}
				oldCityIndex = 0;
			}
		}
		return names;
	}

	// 设置匹配省份
	private void setupMatcherPickers(View view) {
		IdNamePair currentProvince = null;
		if (getArguments().getSerializable("province") != null) {
			currentProvince = (IdNamePair) getArguments().getSerializable("province");
		}

		if (matcherProvinces == null) {
			matcherProvinces = new ArrayList<IdNamePair>();
		}
		matcherProvinces.addAll(areaManager.getAreas());
		// 首项不是 id 为 "0" 的项时，在最前面插入一项
		if (matcherProvinces != null && matcherProvinces.size() > 0) {
			if (!"0".equals(matcherProvinces.get(0).getId())) {
				IdNamePair idn = new IdNamePair();
				idn.setId("0");
				matcherProvinces.add(0, idn);
			}
		}

		matcherProvinceNames = buildMatcherProvinceNames(currentProvince);

		matcherProvincePicker = (PickerView) view
				.findViewById(AppResources.IdRes.number_picker_province);
		matcherProvincePicker.setMaxValue(matcherProvinceNames.length - 1);
		matcherProvincePicker.setMinValue(0);
		matcherProvincePicker.setDisplayedValues(matcherProvinceNames);
		matcherProvincePicker.setFocusable(true);
		matcherProvincePicker.setFocusableInTouchMode(true);
		matcherProvincePicker.setEditTextInput(false);
		matcherProvincePicker.setValue(matcherProvinceIndex);

		ImageView provinceUp = (ImageView) view
				.findViewById(AppResources.IdRes.num_up_province);
		ImageView provinceDown = (ImageView) view
				.findViewById(AppResources.IdRes.num_down_province);
		provinceUp.setOnClickListener(this);
		provinceDown.setOnClickListener(this);

		matcherProvincePicker
				.setOnValueChangedListener(new PickerView.OnValueChangedListener() {

					@Override
					public void onValueChange(PickerView picker, int oldVal, int newVal) {
						// Only the index is tracked; there are no dependent columns to refresh.
						matcherProvinceIndex = newVal;
					}
				});

		Button btnOk = (Button) view.findViewById(AppResources.IdRes.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					if (matcherProvinces != null && matcherProvinceIndex < matcherProvinces.size()) {
						// City and area are passed as null; only the province at
						// matcherProvinceIndex is reported.
						listener.onResidenceSelected(
								matcherProvinces.get(matcherProvinceIndex),
								null, null);
					}
				}

				dismiss();
			}
		});
	}

	// 设置省
	private String[] buildMatcherProvinceNames(IdNamePair pId) {
		String[] names = null;
		if (matcherProvinces != null) {
			names = new String[matcherProvinces.size()];
			if (pId != null) {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = matcherProvinces.get(i);

					if (!StringUtils.isEmpty(pId.getName())) {
						if (pair.getName().equals(pId.getName())) {
							matcherProvinceIndex = i;
						}
					} else {
						if (!StringUtils.isEmpty(pId.getId())) {
							if (pair.getId().equals(pId.getId())) {
								matcherProvinceIndex = i;
							}
						}
					}

					names[i] = pair.getName();
				}
			} else {
				for (int i = 0; i < names.length; i++) {
					IdNamePair pair = matcherProvinces.get(i);
					names[i] = pair.getName();
				}
				matcherProvinceIndex = 0;
			}
		}
		return names;
	}

	/**
	 * The arguments are the selected IdNamePair objects; city and area are null in modes that have
	 * no such column.
	 */
	public interface OnResidenceSelectedListener {
		void onResidenceSelected(Object province, Object city, Object area);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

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

	@Override
	public void onClick(View v) {
		if("change_matcher_home_range".equals(mode)){
			if (AppResources.IdRes.num_up_province == v.getId()) {
				matcherProvincePicker.changeValueByOne(false);
			} else if (AppResources.IdRes.num_down_province == v.getId()) {
				matcherProvincePicker.changeValueByOne(true);
			}
		}else if("change_home_range".equals(mode)){
				if (AppResources.IdRes.num_up_province == v.getId()) {
					provincePicker.changeValueByOne(false);
				} else if (AppResources.IdRes.num_down_province == v.getId()) {
					provincePicker.changeValueByOne(true);
				} else if (AppResources.IdRes.num_up_city == v.getId()) {
					cityPicker.changeValueByOne(false);
				} else if (AppResources.IdRes.num_down_city == v.getId()) {
					cityPicker.changeValueByOne(true);
				} else if (AppResources.IdRes.num_up_area == v.getId()) {
					areaPicker.changeValueByOne(false);
				} else if (AppResources.IdRes.num_down_area == v.getId()) {
					areaPicker.changeValueByOne(true);
				}
		}else if("change_old_home_range".equals(mode)){
			if (AppResources.IdRes.num_up_province == v.getId()) {
				oldProvincePicker.changeValueByOne(false);
			} else if (AppResources.IdRes.num_down_province == v.getId()) {
				oldProvincePicker.changeValueByOne(true);
			} else if (AppResources.IdRes.num_up_city == v.getId()) {
				oldCityPicker.changeValueByOne(false);
			} else if (AppResources.IdRes.num_down_city == v.getId()) {
				oldCityPicker.changeValueByOne(true);
			} 
		}
	}
}
