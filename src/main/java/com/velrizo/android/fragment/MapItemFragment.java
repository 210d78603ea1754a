/*
 * Shows one Deal as a tappable card, built in onCreateView from the deal stored in the fragment's
 * arguments. The view gets the deal image through Picasso, the title, and two price texts whose
 * sizes shrink when the strings are long; the price row is hidden when val is empty. Tapping
 * anywhere on the card starts WebViewActivity with the deal link as an extra. onCreateView needs
 * arguments holding a Deal under the key deal, which only the one-argument constructor sets.
 */
package com.velrizo.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.android.MyApplication;
import com.velrizo.android.R;
import com.velrizo.android.WebViewActivity;
import com.velrizo.android.model.Deal;
import com.squareup.picasso.Picasso;

public class MapItemFragment extends Fragment {

	/**
	 * Reassigned from the arguments in onCreateView, so the click listener reads that copy.
	 */
	private Deal deal;

	public MapItemFragment() {
	}

	// The deal is kept in the arguments too, which the system hands back to a fragment it
	// recreates through the empty constructor.
	public MapItemFragment(Deal deal) {
		this.deal = deal;
		Bundle arguments = new Bundle();
		arguments.putSerializable("deal", deal);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		deal = (Deal) getArguments().getSerializable("deal");
		View rootView = inflater.inflate(R.layout.map_fragment_item, container, false);

		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						WebViewActivity.class);
				intent.putExtra("deallink", deal.dealLink);
				getActivity().startActivity(intent);
			}
		});
		final ImageView imgMapDeal = (ImageView) rootView.findViewById(R.id.imgMapDeal);
		
		final TextView txtDealExplanation = (TextView) rootView
				.findViewById(R.id.txtDealExplanation);
		final TextView txtPrice = (TextView) rootView.findViewById(R.id.txtPrice);
		final TextView txtDiscountPrice = (TextView) rootView
				.findViewById(R.id.txtDiscountPrice);
		LinearLayout	lytPrice = (LinearLayout) rootView
				.findViewById(R.id.lytPrice);
		
		// Any exception while building the image request is logged, and the card still shows its
		// text.
		try {
			Picasso.get().load(deal.dealImages).placeholder(MyApplication.getPlaceHolder()).fit()
					.into(imgMapDeal);

		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		
		
		// INVISIBLE keeps the empty price row's space in the layout.
		if (deal.val.length() <= 0) 
			lytPrice.setVisibility(View.INVISIBLE);
		
		txtDealExplanation.setText(deal.title);
		txtPrice.setText(deal.val);
		txtDiscountPrice.setText(deal.prc);
		
		// Both branches need val of 11 or more characters: with an 11-character val and a
		// 3-character prc only txtPrice drops to 10, and a shorter val leaves both sizes as they
		// are.
		if (deal.prc.length()>=11 && deal.val.length()>=11) {
			
			txtPrice.setTextSize(10);
			txtDiscountPrice.setTextSize(13);
			
		}
		else if (deal.prc.length()<11 &&  deal.val.length()>=11) {
			
			txtPrice.setTextSize(10);
		}
			

		return rootView;
	}

}
