/*
 * Binds hot-loan entries to rows of item_home_hot, showing only name and desc, and reports a
 * tapped row's index to an optional OnItemClickListener. getView reuses the recycled row view when
 * the ListView offers one and re-binds both texts and the click handler each time.
 */
package com.quatalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatalio.app.R;
import com.quatalio.app.bean.LazyCardEntityResponse;

import java.util.List;

/**
 * 热门贷款列表: one row a loan; a tap on a row goes to the OnItemClickListener.
 */
public class HomeHotAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Read on every call without a null check, so the adapter needs a non-null list.
     */
    private final List<LazyCardEntityResponse.YnHotLoanBean> list;
    /**
     * Null until setOnItemClickListener; taps before that are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void OnItemTypeClick(int position);
    }

    public HomeHotAdapter(Context context, List<LazyCardEntityResponse.YnHotLoanBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The index doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_hot, parent, false);
        }
        LazyCardEntityResponse.YnHotLoanBean loan = list.get(position);
        ((TextView) convertView.findViewById(R.id.hot_name)).setText(loan.name);
        ((TextView) convertView.findViewById(R.id.hot_desc)).setText(loan.desc);
        // A new handler is set on every bind, so a recycled row reports its current position, not
        // the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so a listener set after the rows are drawn still gets the
                // taps.
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemTypeClick(position);
                }
            }
        });
        return convertView;
    }
}
