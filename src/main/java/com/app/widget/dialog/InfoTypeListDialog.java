/*
 * Shows a tappable list of id/name pairs from DictionaryCache. The showType argument picks one of
 * four dictionaries and the matching title. onCreateView reads the arguments and loads the list.
 * It removes already-selected IDs, but only for question lists. It then binds the list to
 * IdNamePairAdapter, or shows the empty description instead. A row tap reads the pair stored in
 * that row's ViewHolder tag, dismisses the dialog and hands the pair to the TypeSelectListener.
 * The show and dismiss overrides fall back to state-loss variants when the fragment manager
 * refuses a normal commit.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.dict.DictionaryCache;
import com.app.entity.model.IdNamePair;
import com.app.lookUI.LookBaseActivity;
import com.base.util.LogUtil;
import com.base.widget.pullrefresh.TowHeadRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 信息行业列表弹出框
 */
public class InfoTypeListDialog extends FixedDialogFragment implements OnClickListener {
    
    private TextView titleView;
    private TextView cancelView;
    private TextView okView;
    private TowHeadRefreshListView listView;
    private IdNamePairAdapter adapter;
    private TextView descView;
    
    private LookBaseActivity lookActivity;
    
    private String showType = "1";  // 1 行业，2 工作领域，3 来自省份，4 我的问题
   
    /**
     * List that backs the adapter. onCreateView fills it from whichever dictionary showType names,
     * and IdNamePairAdapter holds this same object.
     */
    private ArrayList<IdNamePair> typeList;
    private DictionaryCache infoTypeManager;
    private ArrayList<IdNamePair> filteredList;
    /**
     * IDs from the selectId argument. Entries with these IDs are hidden, but only when showType is
     * "4".
     */
    private List<String> selectIds;
 
    
    private TypeSelectListener typeSelectListener;

    /**
     * Receives the pair of the tapped row, after the dialog has been dismissed.
     */
    public interface TypeSelectListener {
        void onSelectTypeClick(IdNamePair type);
    }

    /**
     * Creates a dialog for one showType code. With no selectId argument, nothing is filtered out.
     */
    public static InfoTypeListDialog newInstance(String showType) {
        InfoTypeListDialog infoTypeListDialog = new InfoTypeListDialog();
        Bundle b = new Bundle();
        b.putString("showType", showType);
        infoTypeListDialog.setArguments(b);
        return infoTypeListDialog;
    }
    
    public static InfoTypeListDialog newInstanceWithSelection(String showType, List<String> selectId) {
        InfoTypeListDialog infoTypeListDialog = new InfoTypeListDialog();
        Bundle b = new Bundle();
        b.putString("showType", showType);
        // The list is cast to ArrayList to go into the Bundle, so callers must pass an ArrayList
        // or null.
        b.putStringArrayList("selectId", (ArrayList<String>) selectId);
        infoTypeListDialog.setArguments(b);
        return infoTypeListDialog;
    }
    
    public void setTypeSelectListener(TypeSelectListener typeSelectListener) {
        this.typeSelectListener = typeSelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must come from one of the factory methods. Everything below is rebuilt on each
        // view creation, so a recreated dialog reads the same showType and selection again.
        showType = getArguments().getString("showType");
        if (selectIds != null)
            selectIds.clear();
        selectIds = getArguments().getStringArrayList("selectId");
        View view = inflater.inflate(LayoutRes.dialog_info_type_list_layout, container, false);
        titleView = (TextView) view.findViewById(IdRes.tv_info_type_dialog_title);
        cancelView = (TextView) view.findViewById(IdRes.tv_info_type_dialog_cancel);
        okView = (TextView) view.findViewById(IdRes.tv_info_type_dialog_ok);
        descView = (TextView) view.findViewById(IdRes.tv_info_type_dialog_des);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        listView = (TowHeadRefreshListView) view.findViewById(IdRes.lv_info_type_dialog_list);
        
        // The cache singleton is fetched once and kept across view recreations.
        if (infoTypeManager == null) {
            infoTypeManager = DictionaryCache.getInstance();
        }
        LogUtil.log("Test", "showType: " + showType);
        filteredList = new ArrayList<IdNamePair>();
        // Picks the dictionary and title from the code: "3" loads getAreas() and sets the title
        // 来自省份. An unknown code leaves typeList as it was, which is null on first creation, so the
        // empty view below is shown.
        if ("1".equals(showType)) {
            typeList = infoTypeManager.getIndustries();
            titleView.setText("行业");
        } else if ("2".equals(showType)) {
            typeList = infoTypeManager.getWorks();
            titleView.setText("工作领域");
        } else if ("3".equals(showType)) {
            typeList = infoTypeManager.getAreas();
            titleView.setText("来自省份");
        } else if ("4".equals(showType)) {
            typeList = infoTypeManager.getInfoQuestions();
            titleView.setText("我的问题");
        }
        if (filteredList != null)
            filteredList.clear();
        // 只针对QA问题进行过滤选中的问题
        if (selectIds != null && selectIds.size() != 0 && "4".equals(showType)) {
            LogUtil.log("Test", "selectId.size(): " + selectIds.size());
            // Deletes through the iterator so the loop stays valid while removing entries. With
            // selectIds ["7"] and entry IDs 5, 7 and 9, rows 5 and 9 remain.
            Iterator<IdNamePair> iterator = typeList.iterator();
            while(iterator.hasNext()) {
                IdNamePair temp = iterator.next();
                for (String selectId : selectIds) {
                    if (selectId.equals(temp.getId())) {
                        iterator.remove();
                    }
                }
                
            }
        } else {
            LogUtil.log("Test", "非QA");
        }
        
        // For a null or empty list, the list view is hidden and the description text is shown in
        // its place.
        if (typeList == null || typeList.size() == 0) {
            listView.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);
        } else {
            // Rows are inflated with the list view's own context, so they do not depend on
            // lookActivity being set.
            adapter = new IdNamePairAdapter(typeList, lookActivity);
            listView.setAdapter(adapter);
            // Both pull gestures are turned off, since the list does not change once loaded.
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The position argument is not used; the pair comes from the ViewHolder
                        // tag set in getView. A row without such a tag throws, and the catch
                        // ignores the tap.
                        IdNamePair pair = ((IdNamePairAdapter.ViewHolder) view.getTag()).pair;
                        if (pair != null && typeSelectListener != null) {
                            // Dismisses before notifying, and only when both a pair and a listener
                            // exist. Otherwise the tap leaves the dialog open.
                            dismiss();
                            typeSelectListener.onSelectTypeClick(pair);
                        }
                    } catch (Exception e) {
                        ;
                    }

                }
            });
            listView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Both buttons only close the dialog. A choice is reported solely by tapping a row.
        int id = view.getId();
        if (id == IdRes.tv_info_type_dialog_cancel) {
            dismiss();
        } else if (id == IdRes.tv_info_type_dialog_ok) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and a translucent theme, so the inflated layout draws the whole dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    /**
     * Adapter over the list passed in, held as the same object rather than a copy. It therefore
     * shows the list as filtered before the adapter was created.
     */
    private class IdNamePairAdapter extends BaseAdapter {
        private ArrayList<IdNamePair> items = new ArrayList<IdNamePair>();
        private LookBaseActivity activity;

        public IdNamePairAdapter(ArrayList<IdNamePair> list, LookBaseActivity lookBaseActivity) {
            this.activity = lookBaseActivity;
            items = list;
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
            // The row ID is simply the position.
            return position;
        }

        /**
         * Per-row cache of views. pair is public so the item click listener can read the bound
         * entry from the row tag.
         */
        public class ViewHolder {
            public IdNamePair pair;
            LinearLayout layout;
            TextView nameView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a new row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), LayoutRes.dialog_info_type_list_item, null);
                holder = new ViewHolder();
                holder.layout = (LinearLayout) convertView.findViewById(IdRes.ll_info_list_item);
                holder.nameView = (TextView) convertView.findViewById(IdRes.tv_info_list_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            IdNamePair pair = items.get(position);
            pair.setCheck(false);
            if (pair.isCheck()) {
                holder.layout.setVisibility(View.GONE);
            } else {
                holder.layout.setVisibility(View.VISIBLE);
                holder.nameView.setText(pair.getName());
                // Rebinding the pair on every call makes a recycled row report the entry it now
                // shows, not the one it showed before.
                holder.pair = pair;
            }

            return convertView;
        }
    }

    @Override
    public void dismiss() {
        try {
            // Allowing state loss lets the dialog close even after the host has saved its state. A
            // plain dismiss is the fallback if that throws.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    public void showDialog(FragmentManager fam, Context context) {
        LogUtil.log("Test", "show--typeDialog");
        // The cast needs a LookBaseActivity context. Showing is skipped for a null manager or a
        // finishing activity, and the isAdded check stops a second add under the tag "dialog".
        this.lookActivity = (LookBaseActivity) context;
        if (lookActivity != null && !lookActivity.isFinishing() && fam != null) {
            try {
                if (!isAdded()) {
                    show(fam, "dialog");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (!isAdded()) {
                    FragmentTransaction ft = fam.beginTransaction();
                    ft.add(this, "dialog");
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void show(FragmentManager fam, String arg1) {
        try {
            // A normal show throws IllegalStateException once the host has saved its state. The
            // fallback adds the fragment with commitAllowingStateLoss and only logs a further
            // failure.
            super.show(fam, arg1);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = fam.beginTransaction();
            ft.add(this, arg1);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public int show(FragmentTransaction ft, String arg1) {
        // Returns the commit ID from super, or -1 if the commit threw IllegalStateException.
        int show = -1;
        try {
            show = super.show(ft, arg1);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return show;
    }
}
