/*
 * Pages through deals with a new MapItemFragment built per getItem call. getItemPosition returning
 * POSITION_NONE makes the pager drop and rebuild every page whenever notifyDataSetChanged runs, so
 * list changes show up.
 */
package com.velrizo.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velrizo.android.fragment.MapItemFragment;
import com.velrizo.android.model.Deal;

import java.util.ArrayList;

public class MapPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Deal> deals;

    public MapPagerAdapter(FragmentManager fm, ArrayList<Deal> deals) {


        super(fm);

        this.deals = deals;

    }

    @Override
    public Fragment getItem(int position) {


        return new MapItemFragment(deals.get(position));
    }

    @Override
    public int getCount() {


        return deals.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
