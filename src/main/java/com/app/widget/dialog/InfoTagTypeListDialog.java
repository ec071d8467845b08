/*
 * Shows a multi-select list for one tag category, chosen by a showType argument "1" to "7", with
 * items from DictionaryCache. newInstance stores the type and preselected ids as fragment
 * arguments; onCreateView reads them, picks the item list and title, and binds the list. Row taps
 * toggle both the item's check flag and its id in selectedIds, and getView recomputes every row's
 * flag from selectedIds, so that list carries the selection across row recycling. OK dismisses and
 * hands selectedIds to the SelectTypeListener. showDialog records the activity and shows the
 * dialog only when the activity is not finishing and the fragment is not yet added.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.dict.DictionaryCache;
import com.app.entity.model.IdNamePair;
import com.app.lookUI.LookBaseActivity;
import com.base.util.LogUtil;
import com.base.widget.pullrefresh.TowHeadRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class InfoTagTypeListDialog extends FixedDialogFragment implements OnClickListener {
	private LookBaseActivity activity;
	private TextView titleView;
	private TextView cancelView;
	private TextView okView;
	private TowHeadRefreshListView listView;
	private TagTypeAdapter adapter;
	private DictionaryCache tagManager;
	private ArrayList<IdNamePair> tagItems;
	private SelectTypeListener listener;

	/**
	 * Replaced from the arguments in onCreateView.
	 */
	private String showType = "1";
	/**
	 * Ids of the checked items, in the order they were checked.
	 */
	private List<String> selectedIds;

	/**
	 * 获取实例
	 */
	public static InfoTagTypeListDialog newInstance(String showType, List<String> selectIds) {
		InfoTagTypeListDialog fragment = new InfoTagTypeListDialog();
		Bundle args = new Bundle();
		args.putString("showType", showType);
		// The cast needs an ArrayList or null; any other List type throws ClassCastException.
		args.putStringArrayList("selectId", (ArrayList<String>) selectIds);
		fragment.setArguments(args);
		return fragment;
	}

	public void setSelectTypeListener(SelectTypeListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		showType = this.getArguments().getString("showType");

		if (selectedIds != null) {
			selectedIds.clear();
		}
		selectedIds = this.getArguments().getStringArrayList("selectId");
		if (selectedIds == null) {
			selectedIds = new ArrayList<String>();
		}

		View view = inflater.inflate(LayoutRes.dialog_tag_type_list_layout, container, false);

		titleView = (TextView) view.findViewById(IdRes.tv_tag_type_dialog_title);
		cancelView = (TextView) view.findViewById(IdRes.tv_tag_type_dialog_cancel);
		okView = (TextView) view.findViewById(IdRes.tv_tag_type_dialog_ok);
		cancelView.setOnClickListener(this);
		okView.setOnClickListener(this);

		listView = (TowHeadRefreshListView) view.findViewById(IdRes.lv_tag_type_dialog_list);
		if (tagManager == null) {
			tagManager = DictionaryCache.getInstance();
		}
		if (tagItems != null) {
			tagItems.clear();
		}
		//1	我的标签  2喜欢的运动  3喜欢的音乐  4喜欢的食物  5喜欢的电影  6喜欢的书籍  7喜欢的旅行
		if ("1".equals(showType)) {
			tagItems = tagManager.getTags();
			titleView.setText("我的标签");
		} else if ("2".equals(showType)) {
			tagItems = tagManager.getSports();
			titleView.setText("喜欢的运动");
		} else if ("3".equals(showType)) {
			tagItems = tagManager.getMusics();
			titleView.setText("喜欢的音乐");
		} else if ("4".equals(showType)) {
			tagItems = tagManager.getFoods();
			titleView.setText("喜欢的食物");
		} else if ("5".equals(showType)) {
			tagItems = tagManager.getMovies();
			titleView.setText("喜欢的电影");
		} else if ("6".equals(showType)) {
			tagItems = tagManager.getBooks();
			titleView.setText("喜欢的书籍");
		} else if ("7".equals(showType)) {
			tagItems = tagManager.getTravels();
			titleView.setText("喜欢的旅行");
		}
		// activity is set only in showDialog; rows inflate from the list's own context.
		adapter = new TagTypeAdapter(tagItems, activity);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// Toggles the tapped item; remove(Object) drops the first matching id string. Any
		// exception, such as a tapped view without a ViewHolder tag, is ignored.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					TagTypeAdapter.ViewHolder holder = (TagTypeAdapter.ViewHolder) view.getTag();
					IdNamePair pair = holder.pair;
					if (pair != null) {
						LogUtil.log("Test", pair.getName());
						if (pair.isCheck()) {
							pair.setCheck(false);
							selectedIds.remove(pair.getId());
						} else {
							pair.setCheck(true);
							selectedIds.add(pair.getId());
						}
						((CheckBox) (view.findViewById(IdRes.cb_tag_type_list_item_option))).setChecked(pair.isCheck());
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.tv_tag_type_dialog_cancel) {
			this.dismiss();
		} else if (id == IdRes.tv_tag_type_dialog_ok) {
			// OK does nothing without a listener, leaving the dialog open; with one, the dialog
			// closes before the ids are delivered.
			if (listener != null) {
				this.dismiss();
				listener.onSelectTypeClick(selectedIds);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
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

	/**
	 * context must be a LookBaseActivity; a null or finishing activity or a null manager returns
	 * without showing, and an already added fragment is not shown again.
	 */
	public void showDialog(FragmentManager fragmentManager, Context context) {
		LogUtil.log("Test", "show--typeDialog");
		this.activity = (LookBaseActivity) context;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (fragmentManager == null) {
			return;
		}

		try {
			if (!this.isAdded()) {
				this.show(fragmentManager, "dialog");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			if (!this.isAdded()) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(this, "dialog");
				ft.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			super.show(manager, tag);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(this, tag);
			try {
				transaction.commitAllowingStateLoss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Returns the back stack id from the normal show, or -1 if it throws
		// IllegalStateException.
		int k = -1;
		try {
			k = super.show(transaction, tag);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return k;
	}

	private class TagTypeAdapter extends BaseAdapter {
		private ArrayList<IdNamePair> items = new ArrayList<IdNamePair>();
		private LookBaseActivity activity;

		public TagTypeAdapter(ArrayList<IdNamePair> itemList, LookBaseActivity activity) {
			this.activity = activity;
			// The empty list created at the field is discarded in favour of itemList.
			this.items = itemList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// Rows inflate from the list's context, not from the stored activity.
				convertView = View.inflate(parent.getContext(), LayoutRes.dialog_tag_type_list_item, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(IdRes.cb_tag_type_list_item_option);
				holder.nameView = (TextView) convertView.findViewById(IdRes.tv_tag_type_list_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			IdNamePair pair = items.get(position);
			// The flag is reset and recomputed from selectedIds on every bind, e.g. with ids "3"
			// and "5" only rows with id "3" or "5" are checked.
			pair.setCheck(false);
			if (selectedIds != null) {
				for (String id : selectedIds) {
					if (pair.getId().equals(id)) {
						pair.setCheck(true);
					}
				}
			}

			holder.checkBox.setChecked(pair.isCheck());
			holder.nameView.setText(pair.getName());
			// Lets the item-click handler reach the bound pair from the tapped row view.
			holder.pair = pair;

			return convertView;
		}

		public class ViewHolder {
			public IdNamePair pair;
			CheckBox checkBox;
			TextView nameView;
		}
	}

	public interface SelectTypeListener {
		/**
		 * Receives the selected id list itself, as built during the dialog.
		 */
		public void onSelectTypeClick(List<String> ids);
	}

}
