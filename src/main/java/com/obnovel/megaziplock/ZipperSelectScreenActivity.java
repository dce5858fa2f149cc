/*
 * Shows the twelve zipper previews in a grid, highlights the one passed in as the Zipper extra,
 * and returns the tapped choice as a 1-based Zipper extra with RESULT_OK. A banner ad appears only
 * once it loads. If an interstitial has loaded by the time of the tap, it is shown before
 * finishing; otherwise the activity finishes at once.
 */
package com.obnovel.megaziplock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ZipperSelectScreenActivity extends Activity {

	private AdView adView;
	private InterstitialAd intAd;

	private GridView zipperList;
	private int zipper;

	/**
	 * Its order matches the full-size zipper array in CreateBitmapImage, which uses the same
	 * 1-based id minus one as its index.
	 */
	private int zipId[] = { R.drawable.zipper_default_preview_select, R.drawable.zipper_elephant_silver_preview_select,
			R.drawable.zipper_bighead_gold_preview_select, R.drawable.zipper_butterfly_pink_preview_select,
			R.drawable.zipper_default_gold_preview_select, R.drawable.zipper_elephant_green_preview_select,
			R.drawable.zipper_bighead_purple_preview_select, R.drawable.zipper_butterfly_gold_preview_select,
			R.drawable.zipper_default_purple_preview_select, R.drawable.zipper_elephant_blue_preview_select,
			R.drawable.zipper_bighead_green_preview_select, R.drawable.zipper_butterfly_purple_preview_select };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.scren_select_zipper);
		// Set first, so that leaving without a tap reports a cancel.
		setResult(Activity.RESULT_CANCELED);

		AdRequest.Builder adBuilder = new AdRequest.Builder();
		AdRequest adRequest = adBuilder.build();

		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(adRequest);
		// Hidden until onAdLoaded, so no empty banner space shows when the request fails.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				adView.setVisibility(View.VISIBLE);

			}

		});

		intAd = new InterstitialAd(this);
		intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
		intAd.loadAd(adRequest);

		// The current 1-based choice, defaulting to the first zipper when the caller sends none.
		zipper = getIntent().getIntExtra("Zipper", 1);

		zipperList = (GridView) findViewById(R.id.list_zipper);

		zipperList.setAdapter(new ZipperListAdapter());

		zipperList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// For example, tapping the third cell (position 2) returns Zipper 3.
				zipper = position + 1;

				Intent returnIntent = new Intent();
				returnIntent.putExtra("Zipper", zipper);

				setResult(RESULT_OK, returnIntent);

				if (intAd.isLoaded()) {

					intAd.show();

				} else {

					finish();

				}

				// Attached after show(), so it only matters when the ad was shown; in the other
				// branch finish() has already run.
				intAd.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {

						finish();
					}

				});

			}
		});
	}

	class ZipperListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return zipId.length;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A row is inflated only when the grid offers no recycled view, and a recycled row
			// reuses the ViewHolder kept in its tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.zipper_row, null);
				holder.image = (ImageView) convertView.findViewById(R.id.zipper_preview);
				holder.imageSelect = (ImageView) convertView.findViewById(R.id.add_icon);
				holder.background = (FrameLayout) convertView.findViewById(R.id.background);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.image.setImageResource(zipId[position]);

			// Both branches reset the icon and the background, because a recycled row may still
			// carry another position's highlight.
			if (position == zipper - 1) {

				holder.imageSelect.setVisibility(View.VISIBLE);
				holder.background.setBackgroundColor(getResources().getColor(R.color.gray));

			} else {

				holder.imageSelect.setVisibility(View.INVISIBLE);
				holder.background.setBackgroundColor(getResources().getColor(R.color.white));

			}

			return convertView;
		}

		private class ViewHolder {

			ImageView image, imageSelect;
			FrameLayout background;
		}

	}

}
