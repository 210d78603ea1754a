/*
 * Builds one row per facet, each with a button naming the facet or its chosen value plus a clear
 * icon, and turns the user's picks into a search key. Tapping a facet opens a dialog of its items;
 * picking or clearing rewrites the selected flags, rebuilds search_key from every selected item in
 * all facets, and asks the AdvancedSearchImpl host for page "1" of results. The facet list, key,
 * row view lists and change flag are static, so other classes share them and a new adapter
 * replaces them.
 */
package com.velrizo.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velrizo.android.AdvancedSearchActivity;
import com.velrizo.android.Impl.AdvancedSearchImpl;
import com.velrizo.android.MainActivity;
import com.velrizo.android.MyApplication;
import com.velrizo.android.R;
import com.velrizo.android.model.Facets;
import com.velrizo.android.model.FacetsItem;
import com.velrizo.android.util.Print;

import java.util.ArrayList;

public class AdvancedSearchAdapter extends BaseAdapter implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btnFiltersButtons;
	private ImageButton btnClear;
	private LayoutInflater mInflater;
	public static ArrayList<Facets> facetsObjList = new ArrayList<>();
	private FilterAdapter adapter;
	private Dialog filterDialog;
	private TextView txtFilterTitle;
	/**
	 * Index of the facet whose dialog is open; set in onClick and read by onItemClick.
	 */
	private int dialogPosition = 0;
	private Print print = new Print(false, "AdvancedSearchAdapter");
	private AdvancedSearchActivity activity;
	private View filterView;
	private ListView filterListView;
	/**
	 * Selected items as "fname~key" pairs joined by ';', e.g. "city~34;cat~7"; empty when nothing
	 * is selected.
	 */
	public static String search_key = "";
	/**
	 * Row views by position, so handlers can reach any row's button and clear icon from its tag;
	 * the constructor empties both lists.
	 */
	public static ArrayList<ImageButton> clearButtonList = new ArrayList<>();
	public static ArrayList<Button> buttonList = new ArrayList<>();
	private AdvancedSearchImpl advancedSearchImpl;
	/**
	 * Set to true whenever a pick or clear changes the filters; nothing in this class resets it.
	 */
	public static boolean changedFilterSortDistance = false;

	public AdvancedSearchAdapter(AdvancedSearchActivity pActivity,
			ArrayList<Facets> pFacetsObjList,
			AdvancedSearchImpl advancedSearchImpl) {
		facetsObjList = pFacetsObjList;
		buttonList.clear();
		clearButtonList.clear();
		this.activity = pActivity;
		this.advancedSearchImpl = advancedSearchImpl;
	}

	@Override
	public int getCount() {
		return facetsObjList.size();
	}

	@Override
	public Object getItem(int position) {
		return facetsObjList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View root = convertView;
		try {
			if (root == null) {
				mInflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				root = mInflater.inflate(R.layout.search_filter_buttons, null);
			}
			// The dialog content is inflated again on every getView call and kept in fields, so
			// onClick shows the copy the most recent getView built.
			filterView = mInflater.inflate(R.layout.city, null);
			filterListView = (ListView) filterView
					.findViewById(R.id.lstCityRow);
			filterListView.setOnItemClickListener(this);
			txtFilterTitle = (TextView) filterView
					.findViewById(R.id.txtCityLabel);
			btnFiltersButtons = (Button) root
					.findViewById(R.id.btnFiltersButtons);
			btnClear = (ImageButton) root.findViewById(R.id.btnClear);
			btnClear.setTag(position);
			try {
				// selected holds the text "true" or "false"; a selected facet shows its chosen
				// name and clear icon, others show the name plus a fixed prompt.
				if (facetsObjList.get(position).selected.equals("true")) {
					btnFiltersButtons
							.setText(facetsObjList.get(position).selectedName);
					btnClear.setVisibility(View.VISIBLE);
					activity.filterImage.setImageDrawable(activity
							.getResources()
							.getDrawable(R.drawable.icon_filter));
				} else {
					btnFiltersButtons.setText(facetsObjList.get(position).name
							+ " Seçiniz");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			btnFiltersButtons.setTag(position);
			btnFiltersButtons.setOnClickListener(this);
			// Pads both lists with nulls so the index exists: with two entries, position 3 adds
			// two nulls before set fills slot 3.
			while (buttonList.size() <= position) {
				buttonList.add(null);
				clearButtonList.add(null);
			}
			buttonList.set(position, btnFiltersButtons);
			clearButtonList.set(position, btnClear);
			btnClear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changedFilterSortDistance = true;
					// The tag is the row position set above.
					int id = (Integer) v.getTag();
					print.log("selected item key : "
							+ facetsObjList.get(id).key);
					print.log("selected item name : "
							+ facetsObjList.get(id).name);
					print.log("search_key : " + search_key);
					clearButtonList.get(id).setVisibility(View.GONE);
					buttonList.get(id).setText(
							facetsObjList.get(id).name + " Seçiniz");
					// The key is rebuilt from scratch over every facet, so choices in other rows
					// survive clearing this one.
					search_key = "";
					for (int i = 0; i < facetsObjList.get(id).facetsItemObjList
							.size(); i++) {
						facetsObjList.get(id).facetsItemObjList.get(i).selected = "false";
					}
					for (int j = 0; j < getCount(); j++) {
						ArrayList<FacetsItem> facetsItemList = facetsObjList
								.get(j).facetsItemObjList;
						for (int k = 0; k < facetsItemList.size(); k++) {
							if (facetsItemList.get(k).selected.equals("true")) {
								search_key += facetsItemList.get(k).fname
										+ "~" + facetsItemList.get(k).key
										+ ";";
							}
						}

					}
					// Drops the trailing ';'; when nothing is selected the filter icon and text
					// switch to their inactive look.
					if (search_key.length() != 0) {
						search_key = search_key.substring(0,
								search_key.length()-1);
					} else {
						search_key = "";
						activity.filterImage.setImageDrawable(activity
								.getResources().getDrawable(
										R.drawable.icon_filter_pasif));
						activity.btnFilter.setTextColor(activity.getResources().getColor(android.R.color.white));
					}
					// Requests page "1" of results for the rebuilt key.
					advancedSearchImpl.getSearchResultList(
							AdvancedSearchActivity.search_keyword, search_key,
							AdvancedSearchActivity.sort_keyword, AdvancedSearchActivity.CALL_FROM_ADVANCEDSEARCH, false,
							AdvancedSearchActivity.PAGE_SIZE, true, "1");

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	@Override
	public void onClick(View view) {
		// Remembers the tapped button so onItemClick can relabel it.
		btnFiltersButtons = (Button) view;
		dialogPosition = (Integer) view.getTag();
		adapter = new FilterAdapter(activity,
				android.R.layout.simple_spinner_item,
				facetsObjList.get(dialogPosition).facetsItemObjList);
		txtFilterTitle.setText(facetsObjList.get(dialogPosition).name
				+ " Seçiniz");
		filterDialog = new Dialog(activity);
		filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		filterListView.setAdapter(adapter);
		// The filter view may still be attached to an earlier dialog, and a view that has a parent
		// cannot become content again, so it is detached first.
		ViewGroup viewGroup = (ViewGroup) filterView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(filterView);
		}
		filterDialog.setContentView(filterView);
		filterDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		try {
			changedFilterSortDistance = true;
			MainActivity.deepLinkSearchKey = "";
			// The adapter parameter is the dialog's list, not the field of the same name.
			FacetsItem clickedItem = (FacetsItem) adapter
					.getItemAtPosition(position);
			print.log("clickedItem.fname : " + clickedItem.fname);
			print.log("clickedItem.key : " + clickedItem.key);
			print.log("clickedItem.label : " + clickedItem.label);
			MyApplication.selectedFilter = true;
			search_key = "";
			btnFiltersButtons.setText(clickedItem.label);
			// Only one item per facet stays selected: all are cleared before the clicked one is
			// marked.
			for (int j = 0; j < facetsObjList.get(dialogPosition).facetsItemObjList
					.size(); j++) {
				facetsObjList.get(dialogPosition).facetsItemObjList.get(j).selected = "false";
			}
			clickedItem.selected = "true";
			activity.filterImage.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.icon_filter));
			activity.btnFilter.setTextColor(activity.getResources().getColor(R.color.turuncu));
			filterDialog.cancel();
			for (int i = 0; i < getCount(); i++) {
				ArrayList<FacetsItem> facetsItemList = facetsObjList.get(i).facetsItemObjList;
				for (int n = 0; n < facetsItemList.size(); n++) {
					if (facetsItemList.get(n).selected.equals("true")) {
						search_key += facetsItemList.get(n).fname + "~"
								+ facetsItemList.get(n).key + ";";
					}
				}
			}
			// Cuts the trailing ';' left by the loop above.
			search_key = search_key.substring(0, search_key.length()-1);
			
			 advancedSearchImpl.getSearchResultList(
					AdvancedSearchActivity.search_keyword, search_key,
					AdvancedSearchActivity.sort_keyword, AdvancedSearchActivity.CALL_FROM_ADVANCEDSEARCH, false, AdvancedSearchActivity.PAGE_SIZE, true,
					"1");
			// The clear icon appears only after the search call; an exception earlier leaves it
			// hidden.
			clearButtonList.get(dialogPosition).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
