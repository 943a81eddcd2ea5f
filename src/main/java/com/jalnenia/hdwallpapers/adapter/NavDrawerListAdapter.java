/*
 * Binds a list of NavDrawerItem rows to drawer_list_item views and reuses recycled rows. The list
 * is held by reference, so changes made to it show after notifyDataSetChanged.
 */
package com.jalnenia.hdwallpapers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnenia.hdwallpapers.NavDrawerItem;
import com.jalnenia.hdwallpapers.R;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: icon, title and, when visible, the photo count.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row comes back with the previous item's icon, title and counter state, so
        // every field below is set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent,
                    false);
        }
        NavDrawerItem item = navDrawerItems.get(position);
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

        imgIcon.setImageResource(item.getIcon());
        txtTitle.setText(item.getTitle());
        // Both branches set visibility because a reused row may have been shown or hidden for
        // another item; GONE removes the counter from the layout instead of leaving a blank gap.
        if (item.isCounterVisible()) {
            txtCount.setText(String.valueOf(item.getCount()));
            txtCount.setVisibility(View.VISIBLE);
        } else {
            txtCount.setVisibility(View.GONE);
        }
        return convertView;
    }
}
