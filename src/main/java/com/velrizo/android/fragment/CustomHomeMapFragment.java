/*
 * Shows nearby deals on a Google map alongside a horizontal pager of deal cards, and keeps the map
 * and the pager in step. Deals arrive either through setDealList and setTopDealsAndFacets or from
 * getNearByDealsFromServer, which loads them on a worker thread and posts the result back through
 * handler; both paths filter the deals with createDealList. fillMapMarkerList draws one marker per
 * place and stores each Marker on its MapMarker. That link lets a marker click move the pager and
 * a pager swipe highlight a marker. Every map call reads maps, which createMap's callback fills.
 */
package com.velrizo.android.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velrizo.android.MyApplication;
import com.velrizo.android.R;
import com.velrizo.android.adapter.MapPagerAdapter;
import com.velrizo.android.dao.NearByDealsDao;
import com.velrizo.android.model.Deal;
import com.velrizo.android.model.MapMarker;
import com.velrizo.android.model.TopDealsAndFacets;
import com.velrizo.android.util.Print;
import com.velrizo.android.util.SystemFunctions;

import java.util.ArrayList;

public class CustomHomeMapFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private NearByDealsDao nearByDealsDao;
	private ArrayList<Deal> dealList;
	private ViewPager viewpager;
	private MapView mMapView;
	private ImageView imgCenterMapLocation;
	/**
	 * Bound to the looper of the thread that constructs the fragment; worker results reach the map
	 * and views through it.
	 */
	private Handler handler = new Handler();
	private TopDealsAndFacets topDealsAndFacets;
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.map_fragment, container, false);
		viewpager = (ViewPager) rootView.findViewById(R.id.mapPager);
		// Side padding of 15dp with clipToPadding off lets neighbouring cards show at both edges,
		// 5dp apart. Two pages are kept alive on each side of the current one.
		viewpager.setPageMargin(SystemFunctions.convertDpToPixel(5));
		viewpager.setClipToPadding(false);
		viewpager.setOffscreenPageLimit(2);
		viewpager.setPadding(SystemFunctions.convertDpToPixel(15), 0, SystemFunctions.convertDpToPixel(15), 0);
		viewpager.setOnPageChangeListener(this);
		mMapView = (MapView) rootView.findViewById(R.id.viewNearDealsMap);
		// MapView must have the fragment's lifecycle forwarded to it; onCreate and onResume start
		// that here, and the overrides below forward the rest.
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();
		imgCenterMapLocation = (ImageView) rootView.findViewById(R.id.imgCenterMapLocation);
		imgCenterMapLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Recentres on the area centre sent with the nearby-deals data. Before that
					// data exists, topDealsAndFacets is null and the catch swallows the click.
					centerMap(Double.parseDouble(topDealsAndFacets.nearByDeals.mapLatitude), Double.parseDouble(topDealsAndFacets.nearByDeals.mapLongitude));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		try {
			// Prepares the maps library so BitmapDescriptorFactory can build marker icons; a
			// failure here is only logged.
			MapsInitializer.initialize(MyApplication.getAppContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without the fine location grant the map is created only when the grant arrives
		// (MainActivity.onRequestPermissionsResult); until then maps stays null, and every map call
		// throws and is caught.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			createMap();
		}
		return rootView;
	}

	public void centerMapFirstState(int topMargin) {
		// The given value becomes topMargin as is, with no dp conversion, by changing the button's
		// existing RelativeLayout params in place.
		imgCenterMapLocation.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((RelativeLayout.LayoutParams) imgCenterMapLocation.getLayoutParams()).topMargin = topMargin;
	}

	public void createMap() {
		try {
			mMapView.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					maps = googleMap;
					maps.setInfoWindowAdapter(new MapWindowAdapter(getActivity()));
					maps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					// The location dot is shown, but its built-in button and the zoom buttons are
					// hidden; recentring goes through imgCenterMapLocation instead.
					maps.setMyLocationEnabled(true);
					maps.getUiSettings().setMyLocationButtonEnabled(false);
					maps.getUiSettings().setZoomControlsEnabled(false);
					maps.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker arg0) {
							MapMarker mapMarker = getMapMarker(arg0);
							selectMarker(arg0, mapMarker);
							// Returning false keeps the map's default handling, which also moves
							// the camera to the marker and opens its info window.
							return false;
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillMapMarkerList() {
		try {
			// clear() removes every marker, so the old selection is dropped too; otherwise
			// selectedMarkerOnMap would restore the icon of a removed marker.
			maps.clear();
			selectedMarker = null;
			for (int dealListIndex = 0; dealListIndex < dealList.size(); dealListIndex++) {
				ArrayList<MapMarker> mapMarkerList = dealList.get(dealListIndex).places;
				for (int mapMarkerListIndex = 0; mapMarkerListIndex < mapMarkerList.size(); mapMarkerListIndex++) {
					try {
						MapMarker mapMarker = mapMarkerList.get(mapMarkerListIndex);
						LatLng latLng = new LatLng(Double.parseDouble(mapMarker.lat), Double.parseDouble(mapMarker.lon));
						Marker addMarker = maps.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(mapMarker.markerImage)));
						// getMapMarker and onPageSelected rely on the Marker stored here to link
						// map and pager. A place whose lat or lon fails to parse is skipped and
						// gets no new marker.
						dealList.get(dealListIndex).places.get(mapMarkerListIndex).marker = addMarker;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			MapPagerAdapter mapPagerAdapter = new MapPagerAdapter(getFragmentManager(), dealList);
			viewpager.setAdapter(mapPagerAdapter);
			try {
				// The first place of the first deal starts selected and centred. With an empty
				// dealList, get(0) throws and nothing is selected.
				selectedMarkerOnMap(dealList.get(0).places.get(0).marker);
				centerMap(dealList.get(0).places.get(0).marker.getPosition().latitude, dealList.get(0).places.get(0).marker.getPosition().longitude);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getNearByDealsFromServer(final String slug) {
		try {
			// The dialog cannot be cancelled by the user; only the posted runnable dismisses it.
			final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "Yükleniyor", false, false);
			dialog.show();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread: fetching and filtering happen here, and only the
					// posted runnable touches views and the map.
					nearByDealsDao = new NearByDealsDao();
					boolean itemsStatus = nearByDealsDao.getItemsStatus(slug);
					topDealsAndFacets = nearByDealsDao.getItems(itemsStatus);
					dealList = createDealList(topDealsAndFacets.dealsObjectList);
					print.log("dealList : " + dealList);

					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// Centres on the area first; fillMapMarkerList then issues a
								// second camera move toward the first deal's place.
								centerMap(Double.parseDouble(topDealsAndFacets.nearByDeals.mapLatitude), Double.parseDouble(topDealsAndFacets.nearByDeals.mapLongitude));
							} catch (Exception e) {
								e.printStackTrace();
							}
							fillMapMarkerList();
							dialog.dismiss();
						}
					});
				}
			});
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	private Print print = new Print(false, "CustomHomeMapFragment");
	private GoogleMap maps = null;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Set by every scroll callback and cleared only by selectMarker. onPageSelected acts only
	 * while it is true, so a page change started by a marker click is handled only if a scroll
	 * callback sets the flag again first.
	 */
	private boolean viewpagerScrolled = false;

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		viewpagerScrolled = true;
	}

	@Override
	public void onPageSelected(int position) {
		if (viewpagerScrolled) {
			Deal deal = dealList.get(position);
			for (int mapMarkerListIndex = 0; mapMarkerListIndex < deal.places.size(); mapMarkerListIndex++) {
				MapMarker mapMarker = deal.places.get(mapMarkerListIndex);
				// Only the first place whose dealLink equals the deal's own is used. A deal with
				// no such place changes neither the camera nor the selection.
				if (deal.dealLink.equals(mapMarker.dealLink)) {
					try {
						centerMap(Double.parseDouble(mapMarker.lat), Double.parseDouble(mapMarker.lon));
					} catch (Exception e) {
					}
					selectedMarkerOnMap(mapMarker.marker);
					break;
				}
			}
		}
	}

	public void centerMap(Double latitude, Double longitude) {
		try {
			LatLng coordinates = new LatLng(latitude, longitude);
			// The zoom comes from mapZoomLevel parsed as an int, so "14" gives zoom 14. A null
			// topDealsAndFacets, a non-integer level or a null maps leaves the camera where it is.
			maps.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinates, Integer.parseInt(topDealsAndFacets.nearByDeals.mapZoomLevel)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDealList(ArrayList<Deal> dealList) {
		// Because the list passes through createDealList, a deal with no places or an incomplete
		// coordinate never reaches the map or the pager.
		this.dealList = createDealList(dealList);
	}

	public void setTopDealsAndFacets(TopDealsAndFacets topDealsAndFacets) {
		this.topDealsAndFacets = topDealsAndFacets;
	}

	/**
	 * Holds the MapMarker whose Marker currently shows selectedMapIcon, or null when nothing is
	 * selected.
	 */
	private MapMarker selectedMarker = null;

	// Restores the previously selected marker's icon and highlights the new one
	private void selectedMarkerOnMap(Marker marker) {
		try {
			if (selectedMarker == null) {
				selectedMarker = getMapMarker(marker);
			} else {
				selectedMarker.marker.setIcon(BitmapDescriptorFactory.fromBitmap(selectedMarker.markerImage));
				selectedMarker = getMapMarker(marker);
			}
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(selectedMarker.selectedMapIcon));
			marker.showInfoWindow();
		} catch (Exception e) {
		}
	}

	private MapMarker getMapMarker(Marker marker) {
		// Scans every place of every deal and keeps the last one whose Marker id equals marker's.
		// A place with no Marker yet makes getId throw, which ends the scan. The result is then
		// whatever match was found before, or a new empty MapMarker if there was none.
		MapMarker mapMarker = new MapMarker();
		try {
			for (int dealListIndex = 0; dealListIndex < dealList.size(); dealListIndex++) {
				Deal deal = dealList.get(dealListIndex);
				for (int mapMarkerListIndex = 0; mapMarkerListIndex < deal.places.size(); mapMarkerListIndex++) {
					if (deal.places.get(mapMarkerListIndex).marker.getId().equals(marker.getId())) {
						mapMarker = deal.places.get(mapMarkerListIndex);
					}
				}
			}
		} catch (Exception e) {
		}

		return mapMarker;

	}

	// Shows a blank info window for the selected marker
	private class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private Context context = null;

		public MapWindowAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			// Never consulted, since getInfoWindow always returns a view.
			return null;
		}

		@Override
		public View getInfoWindow(Marker arg0) {
			LinearLayout info = new LinearLayout(context);
			info.measure(0, 0);
			TextView title = new TextView(context);
			title.setText(" ");
			title.measure(0, 0);
			info.addView(title);
			return info;

		}
	}

	private void selectMarker(Marker marker, MapMarker mapMarker) {
		for (int dealListIndex = 0; dealListIndex < dealList.size(); dealListIndex++) {
			// A MapMarker with no dealLink, such as the empty one getMapMarker returns on a miss,
			// matches no deal, so the pager and the selection stay as they are.
			if (dealList.get(dealListIndex).dealLink.equals(mapMarker.dealLink)) {
				viewpagerScrolled = false;
				viewpager.setCurrentItem(dealListIndex);
				selectedMarkerOnMap(marker);
				break;
			}
		}
	}

	// Keeps only deals that have places and whose places all have coordinates
	private ArrayList<Deal> createDealList(ArrayList<Deal> dealListCopy) {
		ArrayList<Deal> dealList = new ArrayList<Deal>();
		for (int i = 0; i < dealListCopy.size(); i++) {
			ArrayList<MapMarker> placeList = dealListCopy.get(i).places;
			boolean hasEmptyCoordinate = false;
			for (int j = 0; j < placeList.size(); j++) {
				MapMarker mapMarker = placeList.get(j);
				// A coordinate counts as missing when it is null, empty or the text "null". One
				// such place drops the whole deal: places (41.0, 29.0) and ("null", 29.1) exclude
				// it.
				if (mapMarker.lat == null || mapMarker.lat.equals("null") || mapMarker.lat.length() <= 0 || mapMarker.lat.isEmpty()) {
					hasEmptyCoordinate = true;
				}
				if (mapMarker.lon == null || mapMarker.lon.equals("null") || mapMarker.lon.length() <= 0 || mapMarker.lon.isEmpty()) {
					hasEmptyCoordinate = true;
				}
			}
			if (hasEmptyCoordinate == false)
				if (placeList.size() > 0)
					dealList.add(dealListCopy.get(i));
		}
		return dealList;
	}

}
