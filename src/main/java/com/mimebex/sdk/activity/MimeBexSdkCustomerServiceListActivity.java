/*
 * Customer service screen: a form for a new question above the list of the user's questions. The
 * form takes a type picked from a dialog, the text, and pictures picked on another screen. load
 * fetches the question types and the questions together on a background thread and swaps both
 * lists on the UI thread. It runs at start, on every pull of the list and after each successful
 * ask. Any failed request goes through failed, which ends both the wait screen and the refresh.
 */
package com.mimebex.sdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mimebex.sdk.base.entity.QuestionInfo;
import com.mimebex.sdk.base.entity.QuestionType;
import com.mimebex.sdk.base.list.CustomerServiceListAdapter;
import com.mimebex.sdk.base.list.MsgListView;
import com.mimebex.sdk.base.list.QuestionTypeAdapter;
import com.mimebex.sdk.base.request.CustomerServiceRequest;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer service: a new question (a type, its text, pictures) and the user's questions, which
 * a pull on the list reloads. A question opens its conversation.
 */
public class MimeBexSdkCustomerServiceListActivity extends MimeBexSdkBaseActivity {
    /**
     * Request code for the picture screen; onActivityResult uses it to recognise that screen's
     * result.
     */
    static final int PICK_PICTURES = 1;

    /**
     * The adapters hold questions and types, so both lists are cleared and refilled in place
     * rather than replaced.
     */
    List<QuestionInfo> questions = new ArrayList<QuestionInfo>();
    List<QuestionType> types = new ArrayList<QuestionType>();
    /**
     * Paths picked on the picture screen. Each new pick replaces the whole list instead of adding
     * to it.
     */
    ArrayList<String> pictures = new ArrayList<String>();
    /**
     * Stays null until the user picks a type, and ask refuses to send without one.
     */
    QuestionType type;
    CustomerServiceListAdapter questionAdapter;
    MsgListView questionList;
    TextView typeText, picturesText;
    EditText contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId("layout", "mimebex_customer_service_list"));
        initHead(true, null, false, getString(ResourceUtils.getResourceId("string", "mimebex_customer_title")));
        typeText = (TextView) findViewById(ResourceUtils.getResourceId("id", "mimebex_cs_type"));
        contentText = (EditText) findViewById(ResourceUtils.getResourceId("id", "mimebex_cs_content"));
        picturesText = (TextView) findViewById(ResourceUtils.getResourceId("id", "mimebex_cs_pictures"));
        questionList = (MsgListView) findViewById(ResourceUtils.getResourceId("id", "mimebex_cs_list"));
        questionAdapter = new CustomerServiceListAdapter(this, questions, 1, null);
        questionList.setAdapter(questionAdapter);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the pull-to-refresh header
                QuestionInfo question = questions.get(position - questionList.getHeaderViewsCount());
                // Sets the question's unread count to zero in the local list before its
                // conversation opens.
                question.reply_unread_count = "0";
                // The conversation screen reads question_id and title from these extras.
                startActivity(new Intent(MimeBexSdkCustomerServiceListActivity.this, MimeBexSdkCustomerServiceQuestionLogActivity.class)
                        .putExtra("question_id", question.id).putExtra("title", question.question_type_name));
            }
        });
        questionList.setonRefreshListener(new MsgListView.RefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        // Built once over the shared types list, so the dialog shows whatever the latest load
        // brought without a new adapter.
        final QuestionTypeAdapter typeAdapter = new QuestionTypeAdapter(this, types, 1, null);
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MimeBexSdkCustomerServiceListActivity.this)
                        .setAdapter(typeAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped row in types.
                                type = types.get(which);
                                typeText.setText(type.name);
                            }
                        }).show();
            }
        });
        picturesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MimeBexSdkCustomerServiceListActivity.this, MimeBexSdkPictureListActivity.class), PICK_PICTURES);
            }
        });
        findViewById(ResourceUtils.getResourceId("id", "mimebex_cs_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ask();
            }
        });
        // Shows the refresh header for the first load; finishRefresh in load or failed hides it
        // again.
        questionList.startRefreshing();
        load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PICTURES && resultCode == RESULT_OK) {
            // The picture screen returns the chosen paths under "data".
            pictures = data.getStringArrayListExtra("data");
            // The string resource takes the picture count as its format argument, for example 3
            // for three pictures.
            picturesText.setText(getString(ResourceUtils.getResourceId("string", "mimebex_customer_pictures"), pictures.size()));
        }
    }

    /** The types and the questions from the server. */
    void load() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Types and questions are fetched one after the other. If either request
                    // throws, neither list changes.
                    final List<QuestionType> newTypes = CustomerServiceRequest.getInstance().types();
                    final List<QuestionInfo> newQuestions = CustomerServiceRequest.getInstance().questions();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The lists are cleared and refilled on the UI thread, so the adapter
                            // never sees them half updated.
                            types.clear();
                            types.addAll(newTypes);
                            questions.clear();
                            questions.addAll(newQuestions);
                            questionAdapter.notifyDataSetChanged();
                            questionList.finishRefresh();
                        }
                    });
                } catch (Exception e) {
                    failed();
                }
            }
        }).start();
    }

    void ask() {
        // The text is trimmed, so content made only of spaces counts as empty.
        final String content = contentText.getText().toString().trim();
        if (type == null) {
            ResourceUtils.showMessageByName(this, "mimebex_customer_notice_type");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ResourceUtils.showMessageByName(this, "mimebex_customer_notice_content");
            return;
        }
        setWaitScreen(true);
        // The type id and the current picture list are captured now, so picks made later do not
        // change what this request sends.
        final String typeId = type.id;
        final List<String> images = pictures;
        new Thread(new Runnable() {
            public void run() {
                try {
                    CustomerServiceRequest.getInstance().ask(typeId, content, images);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The form is cleared only after the server has the question; on
                            // failure it keeps its contents for another try.
                            setWaitScreen(false);
                            contentText.setText("");
                            pictures = new ArrayList<String>();
                            picturesText.setText(getString(ResourceUtils.getResourceId("string", "mimebex_customer_pictures"), 0));
                            // Reloads so that the new question appears in the list.
                            load();
                        }
                    });
                } catch (Exception e) {
                    failed();
                }
            }
        }).start();
    }

    void failed() {
        // Background threads call this method, so its view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // Both the wait screen and the refresh are ended because load and ask share this
                // method.
                setWaitScreen(false);
                questionList.finishRefresh();
                ResourceUtils.showMessageByName(MimeBexSdkCustomerServiceListActivity.this, "mimebex_login_notice_autologin_exception");
            }
        });
    }
}
