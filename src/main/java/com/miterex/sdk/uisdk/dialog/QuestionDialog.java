/*
 * Lists the secret questions a user can pick from and reports the choice to a listener. The
 * constructor reads the question map from SecretQuestionRes, which maps question ids to objects of
 * per-language texts. It keeps the text for the current language and leaves out the question whose
 * id equals selectedId, so the same question is not offered twice. A click on a row closes the
 * dialog and passes the order value given to the constructor, together with the chosen question,
 * back to the listener.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.model.res.SecretQuestionRes;
import com.miterex.sdk.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDialog  extends Dialog {

    public interface OnQuestionSelectedListener {
        void onQuestionSelected(int order, QuestionItem questionItem);
    }

    public class QuestionItem {
        public int id;
        public String content;
    }

    private SecretQuestionRes secretQuestionRes;
    /**
     * Passed back unchanged to the listener so the caller knows which question slot was filled.
     */
    private int order;
    private int selectedId;
    private OnQuestionSelectedListener listener;
    private List<QuestionItem> questions = new ArrayList<QuestionItem>();
    /**
     * Key used to read each question's text: "en" only when the saved language is exactly "en",
     * otherwise "my".
     */
    private String language = "my";
    private LayoutInflater mInflater;
    private ListView listView;

    public QuestionDialog(Context context, SecretQuestionRes secretQuestionRes, int order, int selectedId) {
        super(context);
        setContentView(R.layout.question_layout);
        setTitle(getContext().getString(R.string.select_question));
        this.secretQuestionRes = secretQuestionRes;
        this.order = order;
        this.selectedId = selectedId;
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        listView = findViewById(R.id.listQuestion);
        String languageId = PrefsUtils.getString(getContext(), "language_id", "my_MM");
        // question texts are keyed by language code
        if (languageId.equals("en")) {
            language = "en";
        }

        // A null response gives an empty list.
        if (secretQuestionRes != null) {
            JSONObject questionObj = secretQuestionRes.getQuestionList();
            Iterator iter = questionObj.keys();
            while (iter.hasNext()) {
                // Each key is parsed as the question id, and rows follow the order in which the
                // JSON object returns its keys.
                String key = (String) iter.next();//question_id;
                JSONObject item;
                try {
                    item = questionObj.getJSONObject(key);
                    QuestionItem question = new QuestionItem();
                    question.id = Integer.parseInt(key);
                    // Entries without a text for the chosen language throw JSONException, and only
                    // that entry is skipped.
                    question.content = item.getString(language);

                    // Drops the already chosen question; for example, with selectedId 3 the
                    // question with id 3 is not listed.
                    if (selectedId != question.id) {
                        questions.add(question);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        listView.setAdapter(new QuestionAdapter());

    }

    public void setListener(OnQuestionSelectedListener listener) {
        this.listener = listener;
    }

    public class QuestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, not question ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Reuses recycled rows; the text and click listener are set again on every call,
                // so a reused row always shows its current question.
                convertView = mInflater.inflate(R.layout.question_item, parent, false);
            }
            TextView content = convertView.findViewById(R.id.questionContent);
            content.setText(questions.get(position).content);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes on every click, but selectedId is updated and a selection
                    // reported only when a listener has been set.
                    dismiss();
                    if (listener != null) {
                        selectedId = questions.get(position).id;
                        listener.onQuestionSelected(order, questions.get(position));
                    }
                }
            });
            return convertView;
        }
    }
}
