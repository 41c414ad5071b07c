/*
 * Takes a username and answers to two security questions and sends them to the server. It either
 * recovers a forgotten password or, when the FROM_UPDATE_INFO argument is true, replaces the
 * logged-in user's stored questions and answers. onCreate reads that flag before onViewCreated
 * hides the username field and relabels the button. The question list is fetched into
 * secretQuestion, and each question button opens a QuestionDialog whose pick is stored in
 * question1Id or question2Id, where -1 means none. The reset button checks the fields in order,
 * then sends ForgotPasswordRequest or ChangeSecretQaRequest through RequestTask.
 */
package com.miterex.sdk.uisdk.extend;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.request.ApiRequest;
import com.miterex.sdk.model.request.ChangeSecretQaRequest;
import com.miterex.sdk.model.request.ForgotPasswordRequest;
import com.miterex.sdk.model.request.SecretQuestionListRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.ForgotPassRes;
import com.miterex.sdk.model.res.MiteRexRes;
import com.miterex.sdk.model.res.SecretQuestionRes;
import com.miterex.sdk.model.res.UpdateSecurityQuestionRes;
import com.miterex.sdk.uisdk.account.ChangePasswordFragment;
import com.miterex.sdk.uisdk.dialog.QuestionDialog;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.PrefsUtils;

public class ForgotPasswordFragment extends BaseFragment {
    private EditText usernameField;
    private EditText answer1Field;
    private EditText answer2Field;
    private Button question1Button;
    private Button question2Button;
    private Button resetButton;
    private TextView subTitleView;
    /**
     * Question list from the server, passed as it is to every QuestionDialog this fragment opens.
     */
    private SecretQuestionRes secretQuestion;
    /**
     * Chosen question id for each slot; -1 means not chosen, which the submit checks reject and
     * onResume restores.
     */
    private int question1Id = -1;
    private int question2Id = -1;

    /**
     * Set only from the FROM_UPDATE_INFO argument in onCreate; true switches the screen from
     * password recovery to updating the logged-in user's questions.
     */
    private boolean fromUpdateInfo = false;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.security_questions));
        subTitleView = view.findViewById(R.id.subTitle);
        question1Button = view.findViewById(R.id.question1);
        question2Button = view.findViewById(R.id.question2);
        resetButton = view.findViewById(R.id.btnResetPassword);
        usernameField = view.findViewById(R.id.txtUserName);

        answer1Field = view.findViewById(R.id.answer1);
        answer2Field = view.findViewById(R.id.answer2);

        // Logged out, the fragment sits in the login activity's container, so that container gets
        // the login background and fills the screen while the form wraps its content.
        if(!session.isLoggedIn()){
            View child = view.findViewById(R.id.container);
            getLoginActivity().getViewContainer().setBackgroundResource(R.drawable.new_login_background);
            child.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getLoginActivity().getViewContainer().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            getLoginActivity().getViewContainer().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        subTitleView.setVisibility(View.VISIBLE);
        subTitleView.setText(getString(R.string.forgot_note));

        // Update mode needs no username, because ChangeSecretQaRequest identifies the user by the
        // session token instead.
        if(fromUpdateInfo) {
            resetButton.setText(getString(R.string.update_info));
            usernameField.setVisibility(View.GONE);
        }

        question1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuestionDialog(0);
            }
        });

        question2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuestionDialog(1);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Forgot Password API
                String username = "";
                // In update mode username stays empty, and the first check below is skipped by its
                // fromUpdateInfo test.
                if(!fromUpdateInfo) {
                    username = usernameField.getText().toString().trim();
                }
                String answer1 = answer1Field.getText().toString().trim();
                String answer2 = answer2Field.getText().toString().trim();

                String sessionId = session.getToken().trim();

                // Checks run in screen order and stop at the first failure, so only one notice
                // shows; e.g. a username with no first question picked shows the
                // security-questions title followed by " 1".
                if (MiscUtils.isNullOrEmpty(username) && !fromUpdateInfo) {
                    DialogUtils.showNoticeDialog(getLoginActivity(), getString(R.string.empty_username));
                } else if (question1Id == -1) {
                    DialogUtils.showNoticeDialog(getLoginActivity(), getString(R.string.security_questions) + " 1");
                } else if (MiscUtils.isNullOrEmpty(answer1)) {
                    DialogUtils.showNoticeDialog(getLoginActivity(), getString(R.string.answer_question) + " 1");
                } else if (question2Id == -1) {
                    DialogUtils.showNoticeDialog(getLoginActivity(), getString(R.string.security_questions) + " 2");
                } else if (MiscUtils.isNullOrEmpty(answer2)) {
                    DialogUtils.showNoticeDialog(getLoginActivity(), getString(R.string.answer_question) + " 2");
                } else {

                    // Both requests carry the question ids as strings; resCls is the class
                    // RequestTask parses the reply into, and onSuccess casts to ForgotPassRes only
                    // in the branch that sent ForgotPasswordRequest.
                    ApiRequest forgotPasswordReq;
                    Class resCls;
                    if(!fromUpdateInfo){
                        forgotPasswordReq = new ForgotPasswordRequest(username,
                                String.valueOf(question1Id), answer1, String.valueOf(question2Id), answer2, fromUpdateInfo);
                        resCls = ForgotPassRes.class;
                    }else{
                        forgotPasswordReq = new ChangeSecretQaRequest(sessionId,
                                String.valueOf(question1Id), answer1, String.valueOf(question2Id), answer2, fromUpdateInfo);
                        resCls = UpdateSecurityQuestionRes.class;
                    }

                    RequestTask task = new RequestTask<>(getLoginActivity(), resCls,
                            new RequestTask.ResultCallback<MiteRexRes>() {
                                @Override
                                public void onSuccess(MiteRexRes statusCodeRes) {

                                    // The flag is saved on every success, in either mode, before
                                    // the screen moves on.
                                    PrefsUtils.saveBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "UPDATE_SECRECT_QA_CHECK", true);
                                    if (!fromUpdateInfo) {
                                        // Recovery continues on ChangePasswordFragment, which gets
                                        // the token from this response in the bundle.
                                        Bundle bundle = new Bundle();
                                        ForgotPassRes res = (ForgotPassRes) statusCodeRes;
                                        bundle.putString("", res.getForgotPasswordToken());
                                        getLoginActivity().setView(ChangePasswordFragment.newInstance(), true, bundle);
                                    } else {
                                        // In update mode the server's message is shown, and
                                        // dismissing it finishes the whole activity rather than
                                        // returning to the previous screen.
                                        DialogUtils.showDialog(getLoginActivity(),
                                                ResourceProvider.getInstance()
                                                        .getString(R.string.notice),
                                                statusCodeRes.getReturnMessage(),
                                                new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface,
                                                                int i) {
                                                dialogInterface.dismiss();
                                                getLoginActivity().finish();
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onError(ErrorRes response) {
                                    showError(response);
                                }
                            });
                    task.execute(forgotPasswordReq);
                }
            }
        });

        // Runs after all listeners are set; because secretQuestion is never cleared, a later
        // onViewCreated on the same instance reuses the list instead of asking again.
        loadSecretQuestions();
    }

    /**
     * Empty override: this screen adds no back handling of its own.
     */
    @Override
    public void onBackPress() {
    }

    private int lastSelectedId = -1;

    private void showQuestionDialog(int question) {
        // secretQuestion is null until the list request succeeds, and stays null if that request
        // fails.
        // The other slot's pick is left out, so both slots cannot hold the same question.
        final QuestionDialog dialog = new QuestionDialog(getLoginActivity(), secretQuestion, question,
                question == 0 ? question2Id : question1Id);
        // The dialog reports which slot it was opened for, so one listener serves both buttons;
        // the id is stored even when the item has no text, but the label changes only when it
        // does.
        dialog.setListener(new QuestionDialog.OnQuestionSelectedListener() {
            @Override
            public void onQuestionSelected(int question, QuestionDialog.QuestionItem item) {
                lastSelectedId = item.id;

                if (question == 0) {
                    question1Id = item.id;
                    if (!MiscUtils.isNullOrEmpty(item.content)) {
                        question1Button.setText(item.content);
                    }
                }
                if (question == 1) {
                    question2Id = item.id;
                    if (!MiscUtils.isNullOrEmpty(item.content)) {
                        question2Button.setText(item.content);
                    }
                }
            }
        });
        dialog.show();
    }

    private void loadSecretQuestions() {
        // A list already held is not requested again; on failure the field stays null, so the next
        // call tries again.
        if (secretQuestion == null) {
            SecretQuestionListRequest secretQuestionListRequest = new SecretQuestionListRequest();
            RequestTask task = new RequestTask<>(getLoginActivity(), SecretQuestionRes.class,
                    new RequestTask.ResultCallback<SecretQuestionRes>() {
                        @Override
                        public void onSuccess(SecretQuestionRes response) {
                            secretQuestion = response;
                        }

                        @Override
                        public void onError(ErrorRes response) {
                            showError(response);
                        }
                    });
            task.execute(secretQuestionListRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first, so picks made before a pause must be
        // chosen again before submit passes its checks.
        question1Id = -1;
        question2Id = -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        Bundle outState = new Bundle();
        onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or no such key, getBoolean gives false and the screen stays in
        // recovery mode.
        if (getArguments() != null) {
            fromUpdateInfo = getArguments().getBoolean("FROM_UPDATE_INFO");
        }
    }
}
