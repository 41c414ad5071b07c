/*
 * Shows the list of events and opens the detail screen for a tapped event. loadPromotions requests
 * the list with the session token when the view is created and on each pull-to-refresh. It stores
 * the items in promotionListItemList and sets a new PromotionListAdapter, which reads that field.
 * Tapping an item of type 0 opens PromotionDetailFragment with its id and name, and other types do
 * nothing.
 */
package com.miterex.sdk.uisdk.promotion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.promotion.PromotionListItem;
import com.miterex.sdk.model.request.PromotionListRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionFragment extends BaseFragment{

	/**
	 * Replaced on each load; the adapter and the item click handler both index into it by
	 * position.
	 */
	private List<PromotionListItem> promotionListItemList = new ArrayList<>();
	private TextView eventStatusView;
	private ListView listPromotion;
	private SwipeRefreshLayout refreshLayout;

	public PromotionFragment() {
		// Required empty public constructor
	}

	public static PromotionFragment newInstance() {
		return new PromotionFragment();
	}

	/**
	 * The refresh spinner is stopped on both success and error, so a pull-to-refresh always ends.
	 */
	private void loadPromotions() {
		PromotionListRequest request = new PromotionListRequest(
				session.getToken());
		RequestTask<PromotionRes, PromotionListRequest> task = new RequestTask<>(
				getLoginActivity(), PromotionRes.class,
				new RequestTask.ResultCallback() {
					public void showPromotions(PromotionRes res) {
						refreshLayout.setRefreshing(false);
						promotionListItemList = res.getPromotionListItemList();
						// Only an empty, non-null list shows the no-events message. A new adapter
						// is set on each load, since the adapter reads the replaced field.
						if (promotionListItemList != null && promotionListItemList.size() == 0) {
							eventStatusView.setVisibility(View.VISIBLE);
							eventStatusView.setText(getString(R.string.no_events) + "\n" + getString(R.string.pull_to_refresh));
							listPromotion.setAdapter(new PromotionListAdapter());
						} else {
							eventStatusView.setVisibility(View.GONE);
							listPromotion.setAdapter(new PromotionListAdapter());
						}
					}

					@Override
					public void onError(ErrorRes res) {
                        showError(res);
						refreshLayout.setRefreshing(false);
					}

					@Override
					public void onSuccess(Object res) {
						showPromotions((PromotionRes) res);
					}
				});
		task.execute(request);
	}

	@Override
	public void onBackPress() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_promotion, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTextIfValid(view.findViewById(R.id.title), getString(R.string.events));

		eventStatusView = view.findViewById(R.id.event_status);
		listPromotion = view.findViewById(R.id.listPromotion);
		refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPromotions();
			}
		});

		listPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position maps straight to the list index, matching getItem and
				// getItemId.
				PromotionListItem promotion = promotionListItemList.get(position);
				if(promotion != null) {
					// PROMOTION_DEFAULT is not put in the bundle, so the detail screen treats the
					// promotion as not default.
					if(promotion.type == 0) {
						Bundle bundle = new Bundle();
						bundle.putString("PROMOTION_ID", promotionListItemList.get(position).id);
						bundle.putString("PROMOTION_NAME", promotionListItemList.get(position).name);

						getLoginActivity().setView(PromotionDetailFragment.newInstance(), true, bundle);
					}
					else if(!MiscUtils.isNullOrEmpty(promotion.handler) && promotion.handler.startsWith("facebook") &&
							promotion.type > 0) {
					}
				}
			}
		});
		loadPromotions();
	}
	
	/**
	 * An inner class, so it always reads the field's current list rather than the list it was
	 * created with.
	 */
	public class PromotionListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return promotionListItemList.size();
		}

		@Override
		public Object getItem(int i) {
			return promotionListItemList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			// A recycled row view is reused, and only a missing view is inflated.
			if (view == null) {
				view = mInflater.inflate(R.layout.adapter_promotion, viewgroup, false);
			}
			ImageView imageView;
			TextView promotionName, promotionDes;
			imageView = view.findViewById(R.id.bannerPromotion);
			promotionName = view.findViewById(R.id.promotionName);
			promotionDes = view.findViewById(R.id.promotionDes);
			LinearLayout layout = view.findViewById(R.id.promotionInfo);
			PromotionListItem history = promotionListItemList.get(i);
			// A row without content shows only its banner.
			if(history.content == null) {
				promotionName.setVisibility(View.GONE);
				promotionDes.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
			}
			else {
				// A recycled view may come from a row without content or with other texts.
				promotionName.setVisibility(View.VISIBLE);
				promotionDes.setVisibility(View.VISIBLE);
				layout.setVisibility(View.VISIBLE);
				if(!MiscUtils.isNullOrEmpty(history.name)) {
					promotionName.setText(history.name);
				} else {
					promotionName.setText("");
				}
				if(!MiscUtils.isNullOrEmpty(history.content.description)) {
					promotionDes.setText(history.content.description);
				} else {
					promotionDes.setText("");
				}
			}

			// The corner radius is set on the shared loader for every row before the banner is
			// loaded into imageView.
			asyncImageLoader.setRoundCorner(5);
			asyncImageLoader.display(promotionListItemList.get(i).image, imageView);
			return view;
		}
	}
}
