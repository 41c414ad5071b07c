/*
 * Shows the entries of one promotion and reports what the user does with its Facebook actions.
 * onViewCreated requests the entries with the session token and promotion id. showPromotions then
 * sorts them by the prefix of their condition handler into Facebook rows, free-gift, cross-game
 * and plain lists. A tap on a Facebook row goes through onClick to FacebookShareHelper or the
 * inner like button, and the outcome returns through onShareResult, onGameRequestResult or
 * onLikeActionResponse, which pass it to requestCondition. The click stores lastConditionId,
 * lastPromotionId and action for those callbacks, so a click must come before its result.
 */
package com.miterex.sdk.uisdk.promotion;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.Sharer;
import com.facebook.share.internal.LikeButton;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.FacebookShareHelper;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.app.AppInfo;
import com.miterex.sdk.model.promotion.PromotionEntry;
import com.miterex.sdk.model.request.PromotionDetailRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionDetailRes;
import com.miterex.sdk.uisdk.adapter.PromotionAdapter;
import com.miterex.sdk.uisdk.adapter.PromotionAppAdapter;
import com.miterex.sdk.uisdk.adapter.RefCodeAdapter;
import com.miterex.sdk.uisdk.dialog.PromotionCodeDialog;
import com.miterex.sdk.uisdk.extend.GetFreeGiftFragment;
import com.miterex.sdk.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In onCreate it registers itself as the activity's like listener and as the share helper's
 * listener; onDestroy unregisters only the like listener.
 */
public class PromotionDetailFragment extends PromotionBaseFragment implements View.OnClickListener, 
		LoginActivity.FbLikeListener, FacebookShareHelper.ShareListener {
	private View rootView;
	
	/**
	 * Holds the whole response; showPromotionDetail reads its first entry's name for the title of
	 * a default promotion.
	 */
	private List<PromotionEntry> promotionList = new ArrayList<>();
	/**
	 * Filled by showPromotions from user_reference_code entries and read by position in the
	 * free-gift click handler.
	 */
	private List<PromotionEntry> freeGiftList = new ArrayList<>();
	private List<PromotionEntry> plainPromotionList = new ArrayList<>();
	/**
	 * Cross-game entries, each also stored through storeCrossGamePromotion before being added
	 * here.
	 */
	private List<PromotionEntry> crossGameList = new ArrayList<>();
	
	private LinearLayout fbContainer;
	private ListView promotionListView;
	
	private String promotionId;
	private String promotionName;
	/**
	 * Comes from the PROMOTION_DEFAULT argument; false when there are no arguments.
	 */
	private boolean isDefaultPromotion = false;
	/**
	 * 0 for like, 1 for share and 2 for invite, set in onClick; onLikeActionResponse drops
	 * responses while it is 1 or 2.
	 */
	private int action;
	/**
	 * Condition and promotion id of the last tapped Facebook row, which the result callbacks send
	 * on.
	 */
	private String lastConditionId;
	private String lastPromotionId;
	private FacebookShareHelper facebookHelper;
	
	/**
	 * Copies a cross-game entry into an AppInfo record for SessionManager, with both counters at
	 * zero, the condition id as appName and the entry id as appVersion. entry.condition.detail
	 * must be non-null.
	 */
	private void storeCrossGamePromotion(PromotionEntry entry) {
		AppInfo info =new AppInfo();
		info.packageName = entry.condition.detail.packageName;
		info.sessionCount = 0;
		info.launchCount = 0;
		info.gameId = entry.condition.detail.gameId;
		info.appName = entry.condition.id;
		info.appVersion = entry.id;
		info.utmSource = entry.condition.detail.utmSource;
		SessionManager.getInstance().insertPromotion(info);
	}
	
	/**
	 * Routes one entry by handler prefix: web and lucky_round open a new fragment with a filled
	 * bundle, facebook adds a row, and user_reference_code and cross_game show lists that
	 * showPromotions has already filled. Any other handler does nothing. The handler must be
	 * non-null.
	 */
	private void showPromotionDetail(PromotionEntry entry, boolean defaultItem) {
		if(defaultItem) {
			setTextIfValid(rootView.findViewById(R.id.title),
					promotionList.get(0).name);
		}
		
		Bundle bundle = new Bundle();
		String handler = entry.condition.handler;
		// Prefixes are tested in order with startsWith, so a handler such as "web_page" takes the
		// web branch.
		if(handler.startsWith("web")) {
			bundle.putString("WEB_LINK", entry.condition.detail.link);
			bundle.putString("PROMOTION_TITLE", entry.name);
			getLoginActivity().setView(WebPromotionFragment.newInstance(), true, bundle);
		}
		else if(handler.startsWith("lucky_round")) {
			bundle.putString("LUCKY_WHEEL_CONDITION_ID", entry.condition.id);
			bundle.putString("LUCKY_WHEEL_PROMOTION_ID", entry.id);
			bundle.putString("LUCKY_WHEEL_PROMOTION_NAME", entry.name);
			bundle.putSerializable("LUCKY_WHEEL_DATA", entry.condition.detail.luckyWheelData);
			getLoginActivity().setView(PromotionLuckyWheelFragment.newInstance(), true, bundle);
		}
		else if(handler.startsWith("facebook")) {
			addFacebookPromotionView(entry);
		}
		else if(handler.startsWith("user_reference_code")) {
			showFreeGiftList();
		}
		else if(handler.startsWith("cross_game")) {
			showCrossGameList();
		}
	}

	public PromotionDetailFragment() {
		// Required empty public constructor
	}

	public static PromotionDetailFragment newInstance() {
		return new PromotionDetailFragment();
	}
	
	private void showCrossGameList() {
		promotionListView.setVisibility(View.VISIBLE);
		promotionListView.setAdapter(new PromotionAppAdapter(
				getLoginActivity(), crossGameList));
	}
	
	/**
	 * Tapping a row routes that entry again with defaultItem false, so the title stays as it is.
	 */
	private void showPlainPromotionList() {
		promotionListView.setVisibility(View.VISIBLE);
		promotionListView.setDividerHeight(0);
		promotionListView.setAdapter(new PromotionAdapter(
				getLoginActivity(), plainPromotionList));
		
		promotionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showPromotionDetail(plainPromotionList.get(position), false);
			}
		});
	}
	
	/**
	 * Each tap opens a PromotionCodeDialog for the entry at the tapped position.
	 */
	private void showFreeGiftList() {
		promotionListView.setVisibility(View.VISIBLE);
		promotionListView.setAdapter(new RefCodeAdapter(
				getLoginActivity(), freeGiftList));
		
		promotionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PromotionEntry entry = freeGiftList.get(position);
				
				new PromotionCodeDialog(getLoginActivity(), entry).show();
			}
		});
	}
	
	/**
	 * Inflates one row per Facebook entry without attaching it, then appends it to fbContainer at
	 * the end. Empty name or description texts are hidden. Only the button that matches the
	 * handler stays visible, and it carries the entry as its tag, which onClick reads.
	 */
	private void addFacebookPromotionView(PromotionEntry entry) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.fb_promotion_layout, fbContainer, false);

		// Share and invite get the click listener on every row, but only the visible button holds
		// an entry tag.
		v.findViewById(R.id.fbShareView).setOnClickListener(this);
		v.findViewById(R.id.fbInviteView).setOnClickListener(this);

		if(!MiscUtils.isNullOrEmpty(entry.name)) {
			TextView fbAction = v.findViewById(R.id.fbAction);
			fbAction.setText(entry.name);
		} else {
			v.findViewById(R.id.fbAction).setVisibility(View.GONE);
		}

		if(entry.content != null && !MiscUtils.isNullOrEmpty(entry.content.description)) {
			TextView description = v.findViewById(R.id.fbActionDes);
			description.setText(entry.content.description);
		} else {
			v.findViewById(R.id.fbActionDes).setVisibility(View.GONE);
		}

		if (entry.condition.handler.startsWith("facebook_like")) {
			LikeView likeView = v.findViewById(R.id.fbLikeView);
			likeView.setOnClickListener(this);
			likeView.setForegroundColor(Color.BLACK);
			// The inner like button only reacts once onClick enables it
			LinearLayout likeContainer = (LinearLayout) likeView.getChildAt(0);
			for (int i = 0; i < likeContainer.getChildCount(); i++) {
				View childview = likeContainer.getChildAt(i);
				if (childview instanceof LikeButton) {
					childview.setClickable(false);
					break;
				}
			}
			// The like object is set only when a link is present; otherwise the LikeView keeps its
			// own default.
			if (entry.condition.detail!=null  && !MiscUtils.isNullOrEmpty(entry.condition.detail.link)) {
				likeView.setObjectIdAndType(entry.condition.detail.link,LikeView.ObjectType.OPEN_GRAPH);
			}
			likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.BOTTOM);
			v.findViewById(R.id.fbLikeView).setVisibility(View.VISIBLE);
			v.findViewById(R.id.fbShareView).setVisibility(View.GONE);
			v.findViewById(R.id.fbInviteView).setVisibility(View.GONE);
			likeView.setTag(entry);
		} else if(entry.condition.handler.startsWith("facebook_share")) {
			v.findViewById(R.id.fbLikeView).setVisibility(View.GONE);
			v.findViewById(R.id.fbInviteView).setVisibility(View.GONE);
			v.findViewById(R.id.fbShareView).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.fbShareView)).setText("Share on facebook");
			v.findViewById(R.id.fbShareView).setTag(entry);
		} else if(entry.condition.handler.startsWith("facebook_invite")) {
			v.findViewById(R.id.fbLikeView).setVisibility(View.GONE);
			v.findViewById(R.id.fbInviteView).setVisibility(View.VISIBLE);
			v.findViewById(R.id.fbShareView).setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.fbInviteView)).setText("Invite friends");
			v.findViewById(R.id.fbInviteView).setTag(entry);
		}
		fbContainer.addView(v);
	}
	
	/**
	 * Entries without a condition or handler are skipped. For handlers "facebook_share",
	 * "cross_game_a" and "web" this gives one Facebook row, one cross-game entry and one plain
	 * entry. A null list shows nothing.
	 */
	private void showPromotions(List<PromotionEntry> promotions) {
		if(promotions != null) {
			boolean hasFacebookPromotion = false;
			for(PromotionEntry entry : promotions) {
				if(entry.condition != null &&
						!MiscUtils.isNullOrEmpty(entry.condition.handler)) {
					
					if(entry.condition.handler.startsWith("facebook")) {
						addFacebookPromotionView(entry);
						hasFacebookPromotion = true;
					}
					else if(entry.condition.handler.startsWith("user_reference_code")) {
						freeGiftList.add(entry);
					}
					else if(entry.condition.handler.startsWith("cross_game")) {
						storeCrossGamePromotion(entry);
						crossGameList.add(entry);
					}
					else {
						plainPromotionList.add(entry);
					}
				}
			}
			
			// A default promotion opens its first entry directly unless a facebook entry exists.
			// In that case the facebook views stay on screen under a fixed title. An empty list, or
			// a first entry without a condition, opens nothing.
			if(isDefaultPromotion) {
				if(!hasFacebookPromotion) {
					if(promotions.size() > 0 && promotions.get(0).condition != null) {
						showPromotionDetail(promotions.get(0), true);
					}
				}
				else {
					setTextIfValid(rootView.findViewById(R.id.title),
							getString(R.string.facebook_promotion));
				}
			}
			else {
				// Only one list is shown, in this order of priority: free gifts (which also
				// reveals btnFreeGifts), then cross-game, then plain. Facebook rows appear
				// alongside whichever list is shown.
				if(freeGiftList.size() > 0) {
					rootView.findViewById(R.id.btnFreeGifts).setVisibility(View.VISIBLE);
					showFreeGiftList();
				}
				else if(crossGameList.size() > 0) {
					showCrossGameList();
				}
				else if(plainPromotionList.size() > 0) {
					showPlainPromotionList();
				}
			}
		}
	}

	/**
	 * Builds one {"recipient_id": id} object per recipient at indices 0, 1 and so on. Two
	 * recipients "a" and "b" give [{"recipient_id":"a"},{"recipient_id":"b"}]. Any exception,
	 * including a null recipient list, is only logged.
	 */
	@Override
	public void onGameRequestResult(GameRequestDialog.Result result, String entryId) {
		try {

			List<String> recipientsId = result.getRequestRecipients();
			JSONArray array = new JSONArray();
			int count=0;
			for (String recipientId:  recipientsId)
			{
				JSONObject obj = new JSONObject();
				obj.put("recipient_id",recipientId);
				array.put(count++,obj);
			}

			requestCondition(lastConditionId, array.toString(), entryId);
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
	}

	/**
	 * With org.json, putting a null post id removes the key, so the payload is then "{}".
	 */
	@Override
	public void onShareResult(Sharer.Result result, String entryId) {
		try {

			// The JSON carries the post id from the share result, and the entryId argument is
			// passed on separately.
			JSONObject shareData = new JSONObject().put("post_id", result.getPostId());
			requestCondition(lastConditionId, shareData.toString(), entryId);

		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
	}

	public int getAction() {
		return action;
	}

	@Override
	public void onBackPress() {
	}

	/**
	 * Records the entry's ids before it dispatches, because the share, invite and like results
	 * arrive later and read them. A view whose tag is null is ignored, and a tag of another type
	 * raises a ClassCastException that is caught and logged.
	 */
	@Override
	public void onClick(View v) {
		try {
			PromotionEntry entry = (PromotionEntry) v.getTag();
			if (entry != null) {
				lastConditionId = entry.condition.id;
				lastPromotionId = entry.id;
				if (v.getId() == R.id.fbShareView) {
					setAction(1);
					// The share text is null when the entry has no content.
					facebookHelper.shareLink(entry.content != null ? entry.content.description : null, entry.condition.detail.link, entry.id);
				} else if (v.getId() == R.id.fbInviteView) {
					setAction(2);
					facebookHelper.sendGameRequest(entry.condition.detail.inviteTitle, entry.condition.detail.inviteMessage, entry.id);
				} else if (v.getId() == R.id.fbLikeView) {
					setAction(0);
					// Re-enables the hidden LikeButton and clicks it, so the like flow runs and
					// its response returns through onLikeActionResponse.
					LinearLayout likeContainer = (LinearLayout) ((LikeView) v).getChildAt(0);
					for (int i = 0; i < likeContainer.getChildCount(); i++) {
						View childview = likeContainer.getChildAt(i);
						if (childview instanceof LikeButton) {
							childview.setClickable(true);
							childview.performClick();
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.debugMessage(ex.getMessage());
		}
	}

	/**
	 * Reads the arguments and wires the share helper to the activity's callback manager. This must
	 * happen before any tap, because onClick uses facebookHelper.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			promotionId = getArguments().getString("PROMOTION_ID");
			promotionName = getArguments().getString("PROMOTION_NAME");
			isDefaultPromotion = getArguments().getBoolean("PROMOTION_DEFAULT", false);
			Logger.debugMessage(promotionId);
		}
		getLoginActivity().setLikeListener(this);
		facebookHelper = new FacebookShareHelper(getLoginActivity());
		facebookHelper.setListener(this);
		facebookHelper.setCallbackManager(getLoginActivity().getCallbackManager());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getLoginActivity().setLikeListener(null);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept so that the network callbacks can look up the title and btnFreeGifts later.
		rootView = inflater.inflate(R.layout.fragment_promotion_details, container, false);
		
		return rootView;
	}

	/**
	 * A like response is forwarded only when the last action was a like (0). With action 1 or 2 it
	 * is dropped, since share and invite report through their own callbacks.
	 */
	@Override
	public void onLikeActionResponse(String response) {
		if (getAction() == 1 || getAction() == 2) {
			return;
		}
		requestCondition(lastConditionId, response, lastPromotionId);
	}

	/**
	 * fbContainer and listView are looked up before the request starts, so the callback can fill
	 * them. Without a promotion id no request is made and only the title is shown.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTextIfValid(view.findViewById(R.id.title), promotionName);

		fbContainer = view.findViewById(R.id.fbPromotionContainer);
		promotionListView = view.findViewById(R.id.listView);
				
		if(!MiscUtils.isNullOrEmpty(promotionId)){
			// The button gets its listener here, but only showPromotions makes it visible, when
			// free gifts exist.
			rootView.findViewById(R.id.btnFreeGifts).setOnClickListener(
					new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getLoginActivity().setView(GetFreeGiftFragment.newInstance(),
							true, null);
				}
			});
			PromotionDetailRequest request = new PromotionDetailRequest(
					session.getToken(), promotionId);
			RequestTask<PromotionDetailRes, PromotionDetailRequest> task = new RequestTask<>(
					getLoginActivity(), PromotionDetailRes.class, new RequestTask.ResultCallback() {
				// Reached only through onSuccess, which casts the result to PromotionDetailRes.
				public void showDetail(PromotionDetailRes res) {

					promotionList = res.getPromotionList();
					showPromotions(promotionList);
				}

				@Override
				public void onError(ErrorRes res) {
					showError(res);
				}

				@Override
				public void onSuccess(Object res) {
					showDetail((PromotionDetailRes) res);
				}
			});
			task.execute(request);
		}
	}

	public void setAction(int action) {
		this.action = action;
	}
}
