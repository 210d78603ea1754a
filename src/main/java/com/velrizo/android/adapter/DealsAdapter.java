/*
 * Fills each deal row with its image, title, location and two price texts, recycling row views
 * through a ViewHolder stored as the view's tag. Images load through Picasso, scaled to the screen
 * width read from preferences when the adapter is built.
 */
package com.velrizo.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.android.MyApplication;
import com.velrizo.android.R;
import com.velrizo.android.model.Deal;
import com.velrizo.android.util.PreferenceDao;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DealsAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList<Deal> liste = new ArrayList<>();
    private ViewHolder holder;
    private Picasso picasso;
    /**
     * Read once at construction; a later change to the stored width does not reach this adapter.
     */
    private int width = PreferenceDao.getValueInt("screenWidth");

    public DealsAdapter(Activity a, ArrayList<Deal> liste) {
        activity = a;
        picasso = Picasso.get();
        this.liste = liste;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = convertView;
        try {
            // Views are looked up only when a row is first inflated; recycled rows reuse the
            // holder from their tag.
            if (root == null) {
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.main_fragment_list_item,
                        parent, false);
                holder = new ViewHolder();
                holder.img_menu = (ImageView) root
                        .findViewById(R.id.imgRowImage);
                holder.title = (TextView) root.findViewById(R.id.txtTitle);
                holder.location = (TextView) root.findViewById(R.id.txtLocation);
                holder.price = (TextView) root.findViewById(R.id.txtPrice);
                holder.real_price = (TextView) root
                        .findViewById(R.id.txtRealPrice);
                root.setTag(holder);
            } else {
                holder = (ViewHolder) root.getTag();
            }
            String img = getItem(position).dealImages;
            try {
                // Height is width/1.89 cut to an int: a 1080 width gives 571. Picasso rejects a
                // resize with both sides 0, so a missing stored width throws here, and the inner
                // catch still lets the texts below be filled.
                picasso.load(img).placeholder(MyApplication.getPlaceHolder())
                        .resize(width, (int) (width / 1.89)).noFade()
                        .into(holder.img_menu);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            holder.title.setText(getItem(position).title);
            // The location may arrive as the text "null"; that, null and empty all show as blank.
            if (getItem(position).locname == null
                    || getItem(position).locname.isEmpty()
                    || getItem(position).locname.equals("null")) {
                holder.location.setText("");
            } else {
                holder.location.setText(getItem(position).locname);
            }
            // Prices are shown as the strings the model holds, with no formatting.
            holder.price.setText(getItem(position).prc);
            holder.real_price.setText(getItem(position).val);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public int getCount() {
        return liste.size();
    }

    @Override
    public Deal getItem(int arg0) {
        return liste.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {
        public ImageView img_menu;
        public TextView title;
        public TextView location;
        public TextView price;
        public TextView real_price;
    }

}
