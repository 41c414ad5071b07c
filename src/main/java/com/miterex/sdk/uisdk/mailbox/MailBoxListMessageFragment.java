/*
 * Lists the messages of one mailbox category and loads more of them as the user scrolls. The
 * category id comes from the fragment arguments. onViewCreated sends the first request, and
 * onLoadMore, driven by an EndlessScrollListener, asks for the next page using the order cursor
 * taken from the last parsed message. parseMessages turns a JSON array into Notice objects and
 * moves that cursor forward. showMessages installs the first page, and later pages are appended to
 * the same list. Tapping a message marks it read locally, posts a StateEvent for its category and
 * opens the detail fragment.
 */
package com.miterex.sdk.uisdk.mailbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.event.StateEvent;
import com.miterex.sdk.model.message.Notice;
import com.miterex.sdk.model.request.MessageListRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.MessageListRes;
import com.miterex.sdk.uisdk.adapter.MessageAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.device.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailBoxListMessageFragment extends BaseFragment implements EndlessScrollListener.OnLoadMoreListener {

    private ListView listView;
    private TextView statusView;
    private View footerView;
    private String cateId;

    private MessageAdapter adapter;
    private List<Notice> messages = new ArrayList<>();
    /**
     * Also stops loads from overlapping. onLoadMore clears it while a request is in flight, and a
     * non-empty result sets it back. After an error or an empty page it stays false, so scrolling
     * loads nothing more.
     */
    private boolean hasMore = true;
    /**
     * Paging cursor sent with every request. It is empty for the first page, then holds the order
     * value of the last message parsed so far.
     */
    private String order = "";
    /**
     * Number of messages asked for per request, both on the first load and on each later page.
     */
    private int pageSize = 40;

    public MailBoxListMessageFragment() {

    }

    public static MailBoxListMessageFragment newInstance() {
        return new MailBoxListMessageFragment();
    }

    @Override
    public void onBackPress() {

    }

    private void showMessages(JSONArray msgArr) {
        try {
            // A fresh list replaces any earlier one, and the adapter is built over it. onLoadMore
            // later appends to this list and notifies the adapter.
            messages = new ArrayList<>();
            messages.addAll(parseMessages(msgArr));
            adapter = new MessageAdapter(getLoginActivity(), messages);
            // The loading footer is added before setAdapter, the order that older ListView
            // versions require for footers.
            listView.addFooterView(footerView);
            listView.setAdapter(adapter);
        } catch (Exception ex) {
            Logger.debugMessage(ex.getMessage());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The category id that scopes every request and the read event. It stays null when no
            // arguments were set.
            this.cateId = getArguments().getString("CATE_MAIL_BOX_ID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_giftcode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusView = view.findViewById(R.id.dataStatus);
        listView = view.findViewById(R.id.listViewGiftCode);
        // The footer is inflated with the list as parent for its layout parameters but is not
        // attached. showMessages attaches it, and the load-more paths remove it.
        footerView = getLoginActivity().getLayoutInflater().inflate(R.layout.footer_view, listView, false);

        MessageListRequest request = new MessageListRequest(session.getToken(), cateId, order, pageSize);
        RequestTask<MessageListRes, MessageListRequest> requestTask = new RequestTask<>(getLoginActivity(), MessageListRes.class, new RequestTask.ResultCallback() {
            public void onResult(MessageListRes res) {
                try {
                    // Only a present but empty array shows the empty-state view. Any other
                    // response goes to showMessages, where a null array yields an empty list
                    // because parseMessages catches the failure.
                    if (res != null && res.getMessageListJson() != null && res.getMessageListJson().length() == 0) {
                        statusView.setVisibility(View.VISIBLE);
                    } else {
                        statusView.setVisibility(View.GONE);
                        showMessages(res.getMessageListJson());
                    }
                } catch (Exception ex) {
                    Logger.debugMessage(ex.getMessage());
                }
            }

            @Override
            public void onError(ErrorRes res) {
                statusView.setVisibility(View.VISIBLE);
                showError(res);
            }

            @Override
            public void onSuccess(Object o) {
                onResult((MessageListRes) o);
            }
        });
        requestTask.setShowProgress(false);
        requestTask.execute(request);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Only the first open of an unread message changes local state and posts a
                    // StateEvent carrying this category id. Opening it again just shows the detail
                    // view.
                    if (messages.get(position).read == 0) {
                        messages.get(position).read = 1;
                        adapter.notifyDataSetChanged();

                        StateEvent stateEvent = new StateEvent();
                        stateEvent.setState(cateId);
                        stateEvent.setEnabled(true);
                        bus.post(stateEvent);
                    }
                    String content = messages.get(position).content;
                    Bundle data = new Bundle();
                    // MailBoxMessageDetailFragment reads MESSAGE_ID and CATE_ID from this bundle
                    // to fetch the message and to mark it read.
                    data.putString("HTML_BODY", content);
                    data.putString("MESSAGE_ID", messages.get(position).id);
                    data.putString("CATE_ID", cateId);
                    data.putString("MESSAGE_TITLE", messages.get(position).title);
                    data.putString("DATE", messages.get(position).date);
                    getLoginActivity().setView(MailBoxMessageDetailFragment.newInstance(), true, data);
                } catch (Exception ex) {
                    Logger.debugMessage(ex.getMessage());
                }
            }
        });
        // The scroll listener calls onLoadMore on this fragment when more rows are needed, and
        // hasMore decides whether a request is actually sent.
        EndlessScrollListener listener = new EndlessScrollListener();
        listener.setListener(this);
        listView.setOnScrollListener(listener);
    }

    /**
     * Missing keys become empty strings or 0, and the order cursor moves to the last message's
     * order. Example: messages with orders "9", "8", "7" leave order at "7". A failure partway
     * through returns what was parsed so far. An empty array returns an empty list with order
     * unchanged, since reading element count - 1 throws and is caught.
     */
    private List<Notice> parseMessages(JSONArray msgJsonArr){
        List<Notice> messages = new ArrayList<>();
        try {
            int count = msgJsonArr.length();
            for (int i = 0; i < count; i++) {
                JSONObject jMessage = msgJsonArr.getJSONObject(i);
                Notice message = new Notice();
                message.title = jMessage.optString("title");
                message.content = jMessage.optString("content");
                message.id = jMessage.optString("id");
                message.date = jMessage.optString("date");
                message.read = jMessage.optInt("read");
                message.order = jMessage.optString("order");
                messages.add(message);
            }
            order = messages.get(count - 1).order;
        }catch (Exception ex){
            Logger.debugMessage(ex.getMessage());
        }
        return messages;
    }

    @Override
    public void onLoadMore(int pageNumber) {
        if (hasMore) {
            hasMore = false;
            MessageListRequest request = new MessageListRequest(session.getToken(), cateId, order, pageSize);
            RequestTask<MessageListRes, MessageListRequest> requestTask = new RequestTask<>(getLoginActivity(), MessageListRes.class, new RequestTask.ResultCallback() {
                public void onResult(MessageListRes res) {
                    hasMore = true;
                    // Appends only when the array is present and non-empty. A null or empty array
                    // ends paging by leaving hasMore false and removing the footer.
                    if (res.getMessageListJson() != null && (res.getMessageListJson() == null || res.getMessageListJson().length() != 0)) {
                        messages.addAll(parseMessages(res.getMessageListJson()));
                        adapter.notifyDataSetChanged();
                    } else {
                        hasMore = false;
                        listView.removeFooterView(footerView);
                    }
                }

                @Override
                public void onError(ErrorRes res) {
                    // An error removes the footer, and hasMore stays false from the start of this
                    // call, so no further pages are requested.
                    listView.removeFooterView(footerView);
                    showError(res);
                }

                @Override
                public void onSuccess(Object o) {
                    onResult((MessageListRes) o);
                }
            });
            requestTask.setShowProgress(false);
            requestTask.execute(request);
        }
    }
}
