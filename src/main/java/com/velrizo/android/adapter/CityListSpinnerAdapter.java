/*
 * ArrayAdapter over City objects with no added behaviour; each row shows the text ArrayAdapter
 * takes from the item's toString.
 */
package com.velrizo.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.velrizo.android.model.City;

import java.util.ArrayList;

public class CityListSpinnerAdapter extends ArrayAdapter<City> {

    public CityListSpinnerAdapter(Context context, int textViewResourceId,
                                   ArrayList<City> list) {
        super(context, textViewResourceId, list);
    }

}
