/*
 * Gives each ButtonModel its own HomeFragment, built new on every getItem call; mFragment holds
 * only the most recently built one. Returning POSITION_NONE makes the pager rebuild all pages
 * after notifyDataSetChanged.
 */
package com.velrizo.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velrizo.android.fragment.HomeFragment;
import com.velrizo.android.model.ButtonModel;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ButtonModel> liste;
    Fragment mFragment;

    public ViewPagerAdapter(FragmentManager fm,ArrayList<ButtonModel> liste) {

        super(fm);

        this.liste = liste;
    }

    @Override
    public Fragment getItem(int position) {

        mFragment = new HomeFragment(liste.get(position));
        return mFragment;
    }

    @Override
    public int getCount() {

        return liste.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
