/*
 * Shows FacetsItem rows with nothing added to ArrayAdapter: each row is the given layout filled
 * with its item's toString() text.
 */
package com.velrizo.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.velrizo.android.model.FacetsItem;

import java.util.ArrayList;

public class FilterAdapter extends ArrayAdapter<FacetsItem> {

    public FilterAdapter(Context context, int textViewResourceId,
                         ArrayList<FacetsItem> list) {
        super(context, textViewResourceId, list);
    }

}
