/*
 * Builds the rows of a side menu from LeftMenuItems, each showing an icon loaded with Picasso, the
 * item's name, and a text colour taken from the item. The whole binding runs inside one try block,
 * so a failure is printed and the view is returned as far as it was bound, or null if inflation
 * itself failed.
 */
package com.velrizo.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.android.R;
import com.velrizo.android.model.LeftMenuItems;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LeftMenuAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<LeftMenuItems> resultLeftMenuList = new ArrayList<>();
    public static String deepLinkSearchKey = "", deepLinkMapKey = "";
    public static int deepLinkRegionSlugIndex = 0;
    public static boolean callDeepLinkForList = false, callDeepLinkForMap = false;
    private Activity activity;

// Class constructor to prepare the menu list
    public LeftMenuAdapter(Activity activity, ArrayList<LeftMenuItems> resultLeftMenuList) {

        this.resultLeftMenuList = resultLeftMenuList;

        this.activity = activity;

    }

    /**
     * Throws if the list given to the constructor was null.
     */
    public int getCount() {

        return resultLeftMenuList.size();
    }

    public Object getItem(int position) {

        return resultLeftMenuList.get(position);
    }

    public long getItemId(int position) {

        // Every row reports id 0.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        try {


            if (convertView == null) {

                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the layout's root params are not applied.
                convertView = inflater.inflate(R.layout.left_menu_list_item,
                        null);
            }

            ImageView imgLogo = (ImageView) convertView
                    .findViewById(R.id.imgLeftMenuItemLogo);

            try {

                // fit() scales the image to the ImageView's size; an IllegalArgumentException from
                // the request is caught here so the name and colour are still set.
                Picasso.get()
                        .load(resultLeftMenuList.get(position).icon)
                        .fit().into(imgLogo);

            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            }

            // Adjust text color and text according to data

            TextView txtMenuItemName = (TextView) convertView
                    .findViewById(R.id.txtLeftMenuItemName);
            // A null colour makes the equals call below throw, which the outer catch prints after
            // the name has been set.
            String color = resultLeftMenuList.get(position).color;
            txtMenuItemName.setText(resultLeftMenuList.get(position).name);
            // An empty color string gives the layout's white; a non-empty one must be parseable
            // by Color.parseColor, and a failure there drops to the outer catch.
            if (!color.equals("")) {
                txtMenuItemName.setTextColor(Color.parseColor(color));
            } else {
                txtMenuItemName.setTextColor(Color.WHITE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

}
