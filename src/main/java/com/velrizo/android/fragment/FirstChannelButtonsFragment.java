/*
 * Supplies one pager page whose view is a button TextView built elsewhere: newInstance records the
 * shared list and a page index, and onCreateView returns the button at that index.
 */
package com.velrizo.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.android.model.ButtonModel;

import java.util.ArrayList;

public class FirstChannelButtonsFragment extends Fragment {
	private TextView buton;
	private int pageNumber;
	private ArrayList<ButtonModel> liste = new ArrayList<ButtonModel>();

	public static final FirstChannelButtonsFragment newInstance(ArrayList<ButtonModel> liste, int page) {
		FirstChannelButtonsFragment fragmentFirst = new FirstChannelButtonsFragment();
		fragmentFirst.liste = liste;
		fragmentFirst.pageNumber = page;
		return fragmentFirst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Returns the list's existing TextView rather than an inflated view. An index outside
			// the list is caught, and the previous buton, null on first creation, is returned.
			buton = liste.get(pageNumber).button;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buton;
	}
}
