/*
 * Backs a two-level expandable list in which each group row is a header string from headerList and
 * each child row is a Deal found in childList under that header. getChildView inflates or reuses a
 * deal row, loads its image through Picasso at a size derived from the stored screen width, fills
 * the texts, and makes a tap open WebViewActivity with the deal's link. getGroupView restyles a
 * header on every bind from its expanded state. Group and child ids are plain positions, which is
 * why hasStableIds reports false.
 */
package com.velrizo.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.android.MyApplication;
import com.velrizo.android.R;
import com.velrizo.android.WebViewActivity;
import com.velrizo.android.model.Deal;
import com.velrizo.android.util.PreferenceDao;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {


    /**
     * Order in this list defines group positions; every lookup of a group's deals goes through the
     * header string at that position.
     */
    private ArrayList<String> headerList = new ArrayList<>();
    /**
     * Keyed by header string; a header with no entry makes getChild throw, while getChildrenCount
     * reports 0 for it.
     */
    private HashMap<String, List<Deal>> childList = new HashMap<>();
    private Context context = null;
    /**
     * Read once when the adapter is built and used as the target image width for every row.
     */
    private int width = PreferenceDao.getValueInt("screenWidth");
    /**
     * Reassigned on each getChildView call, so it always refers to the holder of the row being
     * bound right now.
     */
    private ViewHolder holder;

    /**
     * Keeps the caller's list and map references, replacing the empty defaults above.
     */
    public ExpandableListAdapter(Context context, ArrayList<String> listDataHeader,
                                 HashMap<String, List<Deal>> listChildData) {
        this.context = context;
        this.headerList = listDataHeader;
        this.childList = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two lookups: the header at groupPosition, then that header's deal list; a missing key
        // gives null and a NullPointerException, and a bad index throws.
        return this.childList.get(this.headerList.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group, so children of different groups share ids.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View rowView = null;

        final Deal deal = (Deal) getChild(groupPosition, childPosition);

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against parent without attaching gives the row the parent's layout params,
            // which the next lines change.
            rowView = inflater.inflate(R.layout.main_fragment_list_item,parent, false);

            RelativeLayout lytContent = (RelativeLayout) rowView.findViewById(R.id.lytContent);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lytContent.getLayoutParams();
            // Forces a zero top margin on rows in this list, whatever the layout file sets.
            params.topMargin = 0;
            lytContent.setLayoutParams(params);
            holder = new ViewHolder();
            holder.img_menu = (ImageView) rowView.findViewById(R.id.imgRowImage);
            holder.title = (TextView) rowView.findViewById(R.id.txtTitle);
            holder.location = (TextView) rowView.findViewById(R.id.txtLocation);
            holder.price = (TextView) rowView.findViewById(R.id.txtPrice);
            holder.real_price = (TextView) rowView.findViewById(R.id.txtRealPrice);
            // The tag carries the holder so recycled rows skip the findViewById calls.
            rowView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        final String imageUrl = deal.dealImages;

        try {

            // The placeholder shows until the image arrives; an exception while building the
            // request is printed and the row still gets its texts below.
            RequestCreator requestCreator = Picasso.get().load(imageUrl).placeholder(MyApplication.getPlaceHolder());
            int imgWidth = width;
            // Height keeps a fixed ratio to the width, e.g. width 1080 gives 1080 / 1.89 ≈ 571.4,
            // truncated to 571.
            int imgHeight = (int)(width/1.89);
            requestCreator.resize(imgWidth,imgHeight).noFade().into(holder.img_menu);

        } catch (Exception  e) {

            e.printStackTrace();
        }

        holder.title.setText(deal.title);

        // A location counts as absent when null, empty or the literal text "null"; setting "" is
        // needed so a recycled row drops the previous deal's location.
        if(deal.locname != null && !deal.locname.isEmpty() && !deal.locname.equals("null")) {

            holder.location.setText(deal.locname);

        } else {

            holder.location.setText("");
        }

        holder.price.setText(deal.prc);
        holder.real_price.setText(deal.val);

        // The listener is replaced on every bind so it captures this row's deal rather than the
        // one the recycled view last showed.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentDeal = new Intent(context, WebViewActivity.class);
                intentDeal.putExtra("deallink", deal.dealLink);
                context.startActivity(intentDeal);
            }
        });


    return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A missing header key or an out-of-range position throws here and is reported as zero
        // children.
        try {
            return this.childList.get(this.headerList.get(groupPosition))
                    .size();
        }catch (Exception e){
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.headerList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.headerList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.accordion_menu_header, null);

        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.txtListviewHeader);
        // Bold is set on every bind instead of in the layout.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        final ImageView imgHeaderRight = (ImageView) convertView.findViewById(R.id.imgHeaderIndicatorRight);
        final ImageView imgHeaderDown = (ImageView) convertView.findViewById(R.id.imgHeaderIndicatorDown);

        // Both branches set the background, text colour and both indicators, so a recycled header
        // never keeps the other state's look.
        if (isExpanded) {

            imgHeaderDown.setVisibility(View.VISIBLE);
            imgHeaderRight.setVisibility(View.GONE);
            convertView.setBackgroundColor(Color.parseColor("#FE9900"));
            lblListHeader.setTextColor(Color.parseColor("#FFFFFF"));

        } else {

            convertView.setBackgroundColor(Color.parseColor("#000000"));
            lblListHeader.setTextColor(Color.parseColor("#FE9900"));
            imgHeaderDown.setVisibility(View.GONE);
            imgHeaderRight.setVisibility(View.VISIBLE);

        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions and change when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Caches the child row's views; stored as the row's tag.
     */
    private static class ViewHolder {

        public ImageView img_menu;
        public TextView title, location, price, real_price;
    }

}
