/*
 * Shows one mailbox message and reports it as read. The message and category ids come from the
 * fragment arguments. onViewCreated requests the message details and renders the title, date and
 * HTML content. When a category id is present, it also sends a separate read update whose success
 * posts a PauseEvent on the bus. The two requests are started one after the other without waiting,
 * so neither depends on the other's result.
 */
package com.miterex.sdk.uisdk.mailbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.event.PauseEvent;
import com.miterex.sdk.model.request.MessageDetailRequest;
import com.miterex.sdk.model.request.ReadMessageRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.MessageDetailsRes;
import com.miterex.sdk.model.res.UpdateMessageRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.MiscUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailBoxMessageDetailFragment extends BaseFragment {
    public MailBoxMessageDetailFragment() {
    }

    public static MailBoxMessageDetailFragment newInstance() {
        return new MailBoxMessageDetailFragment();
    }

    private String messageId;
    /**
     * Category of the message. When it is null or empty, no read update is sent.
     */
    private String cateId;
    private WebView webView;
    private MMTextView titleView;
    private MMTextView dateView;

    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.messageId = getArguments().getString("MESSAGE_ID");
            this.cateId = getArguments().getString("CATE_ID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.messageTitle);
        dateView = view.findViewById(R.id.messageDate);
        webView = view.findViewById(R.id.webView);
        // JavaScript is enabled for the loaded message HTML, and the fully transparent background
        // works together with the white body text set below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0x00000000);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        MessageDetailRequest req = new MessageDetailRequest(SessionManager.getInstance().getToken(), cateId, messageId);
        RequestTask<MessageDetailsRes, MessageDetailRequest> requestTask = new RequestTask<>(getLoginActivity(), MessageDetailsRes.class, new RequestTask.ResultCallback() {
            public void onResult(MessageDetailsRes res) {
                if (res != null) {
                    titleView.setMyanmarText(res.getTitle());
                    dateView.setMyanmarText(res.getDate());
                    // The server content is wrapped in a minimal page whose body text is white, so
                    // it stays readable over the transparent WebView.
                    String head = "<html><head> <title></title></head><body style=\"color: white\">";
                    String foot = "</body> </html>";
                    String webData = head + res.getContent() + foot;
                    // Loaded as text/html in utf-8 as it stands, so '%', '#' and non-ASCII text reach
                    // the page unchanged.
                    webView.loadDataWithBaseURL(null, webData, "text/html", "utf-8", null);
                }
            }

            @Override
            public void onError(ErrorRes res) {
                showError(res);
            }

            @Override
            public void onSuccess(Object o) {
                onResult((MessageDetailsRes) o);
            }
        });
        requestTask.execute(req);

        // Update read messages
        if (!MiscUtils.isNullOrEmpty(cateId)) {
            try {
                // Builds the read payload as an object that maps the category id to an array of
                // message ids. Example: category "3" and message "17" give {"3":["17"]}.
                JSONObject cates = new JSONObject();
                JSONArray messages = new JSONArray();
                messages.put(messageId);
                cates.put(cateId, messages);
                ReadMessageRequest updateMsgReq = new ReadMessageRequest(session.getToken(), cates);
                RequestTask<UpdateMessageRes, ReadMessageRequest> updateMSGTask = new RequestTask<>(getLoginActivity(), UpdateMessageRes.class, new RequestTask.ResultCallback() {
                    public void onResult(UpdateMessageRes res) {
                        // A successful update posts a PauseEvent for other bus subscribers.
                        bus.post(new PauseEvent());
                    }

                    @Override
                    public void onError(ErrorRes res) {
                        // Failures of this background update are only logged and are never shown
                        // to the user.
                        if (res != null) {
                            Logger.debugMessage(res.getErrMsg());
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onResult((UpdateMessageRes) o);
                    }
                });
                updateMSGTask.setShowProgress(false);
                updateMSGTask.execute(updateMsgReq);
            } catch (Exception ex) {
                // An exception while building the payload is logged and the read update is
                // skipped. The detail request has already been started by this point.
                Logger.debugMessage(ex.getMessage());
            }
        }
    }
}
