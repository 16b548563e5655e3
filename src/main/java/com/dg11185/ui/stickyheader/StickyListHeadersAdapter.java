/*
 * List adapter that also supplies, for each item position, a header view and a long header id.
 */
package com.dg11185.ui.stickyheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter
{
    View getHeaderView(int position, View convertView, ViewGroup parent);
    long getHeaderId(int position);
}
