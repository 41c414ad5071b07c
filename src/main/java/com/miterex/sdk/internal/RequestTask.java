/*
 * Runs one API request on a background thread and reports the parsed result to a callback on the
 * main thread. doInBackground sends the request through HttpClient and builds the response object
 * with the response class's String constructor. deliverResult first dismisses the progress dialog,
 * then sorts the outcome into success, server error, network error or internal error. The
 * networkError and exception fields carry state from the worker thread to onPostExecute.
 */
package com.miterex.sdk.internal;

import android.app.Activity;
import android.os.AsyncTask;

import com.miterex.sdk.model.request.ApiRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.MiteRexRes;
import com.miterex.sdk.uisdk.base.BaseActivity;
import com.miterex.sdk.utils.MiscUtils;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

/**
 * P must be an ApiRequest and R a MiteRexRes subtype with a public String constructor, since both
 * are cast at runtime.
 */
public class RequestTask<R, P> extends AsyncTask<P, Void, R> {
    private Throwable exception;
    private ResultCallback callback;
    private Class<R> responseClass;
    private BaseActivity activity;
    /**
     * When false, no progress dialog is shown or dismissed; set it before execute.
     */
    private boolean showProgress = true;
    private boolean networkError = false;

    public void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    public interface ResultCallback<R> {
        void onSuccess(R response);
        void onError(ErrorRes error);
    }

    /**
     * The activity must be a BaseActivity, because the cast happens here in the constructor.
     */
    public RequestTask(Activity activity, Class<R> clazz, ResultCallback cb) {
        this.responseClass = clazz;
        this.callback = cb;
        this.activity = (BaseActivity) activity;
    }

    @Override
    protected R doInBackground(P... params) {
        R result = null;
        try {
            // Only the first parameter is sent; any others are ignored.
            ApiRequest req = (ApiRequest) params[0];
            String response = HttpClient.getInstance().sendQuery(req);
            if(response.equals("ERROR_NETWORK")) {
                networkError = true;
            }
            else {
                if (response != null && !MiscUtils.isNullOrEmpty(response)) {
                    Logger.debug(this, "Response:" + response);
                }
                // Any failure to build the response, including an exception from its constructor,
                // lands in the catch, which leaves result null and sets exception.
                result = parseResponse(response, responseClass);
            }
        } catch (Exception e) {
            exception = e;
            Logger.error(this, e.getMessage());
            result = null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(R res) {
        deliverResult(res);
    }

    @Override
    protected void onPreExecute() {
        showLoading();
    }

    private <R> R parseResponse(String res, Class<R> responseType) throws IllegalAccessException, InstantiationException, JSONException, NoSuchMethodException, InvocationTargetException {

        // For example, PaymentPackageInfoRes.class yields new PaymentPackageInfoRes(response).
        return responseType.getConstructor(String.class).newInstance(res);
    }

    private void deliverResult(R res) {
        try {
            if(activity != null && showProgress) {
                activity.dismissProgressDialog();
            }

            // Network errors take precedence and give code 3001 with the check-network text and a
            // null body; LoginIntentRouter relies on that null body to tell them apart from server
            // errors.
            if(networkError) {
                ErrorRes<MiteRexRes> error =  new ErrorRes<MiteRexRes>(3001,activity.getString(com.miterex.sdk.R.string.check_your_network), null);
                callback.onError(error);
            }
            else if(res != null && exception == null) {
                MiteRexRes miteRexRes = (MiteRexRes) res;

                // A parsed object whose isSuccess is false becomes an ErrorRes carrying the
                // server's return code and message, with the object itself as the body.
                if(miteRexRes != null &&  miteRexRes.isSuccess()) {
                    callback.onSuccess(res);
                }
                else {
                    ErrorRes<MiteRexRes> error =  new ErrorRes<MiteRexRes>(miteRexRes.getReturnCode(),miteRexRes.getReturnMessage(), miteRexRes);
                    callback.onError(error);
                }

            }
            else {
                // A null result or a caught exception gives code 3000 with the internal-error
                // text.
                ErrorRes<MiteRexRes> error =  new ErrorRes<MiteRexRes>(3000,activity.getString(com.miterex.sdk.R.string.internal_error), null);

                callback.onError(error);
            }
        }
        catch (Exception e) {
            // Exceptions thrown by the callback are caught and printed here, so they don't leave
            // onPostExecute.
            e.printStackTrace();
        }
    }

    private void showLoading() {
        // Cleared on the main thread before the background work starts.
        networkError = false;
        if(activity != null && showProgress) {
            activity.showProgressDialog(false);
        }
    }

}
