/*
 * An adapter that keeps its own copy of a list and shows each item as a padded black TextView
 * holding the item's String.valueOf text. refreshData replaces the copy and tells the list to
 * redraw, and getView reuses the row it is handed. UiUtil uses the nested listener interface to
 * report which row was picked.
 */
package com.quarador.bjjt.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the drop-down list that UiUtil.showSelectPopWindow shows, one line of text each.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    public interface IOnItemSelectListener {
        void onItemClick(int pos, View view);
    }

    protected Context mContext;
    /**
     * This is the adapter's own copy, filled by refreshData, so later changes to the caller's list
     * show only after another refreshData.
     */
    protected List<T> mObjects = new ArrayList<T>();

    public AbstractSpinerAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(List<T> objects) {
        mObjects.clear();
        // A null list leaves the adapter empty instead of failing.
        if (objects != null) {
            mObjects.addAll(objects);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is tied to a row only until the next refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows are the TextViews this method made earlier, so the cast holds, and only the
        // text needs to be set again.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics());
            textView.setPadding(pad, pad, pad, pad);
            textView.setTextSize(16);
            textView.setTextColor(Color.BLACK);
        }
        // String.valueOf turns a null item into the text "null" instead of throwing.
        textView.setText(String.valueOf(getItem(position)));
        return textView;
    }
}
