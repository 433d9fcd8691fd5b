/*
 * Shows and extends the conversation of one question, identified by the extra question_id. The
 * existing log is fetched once on a background thread and put in front of entries. Each new reply,
 * text or picture, goes through add, which appends it with the sending status and hands it to
 * resend. resend's thread sets the status to ok or fail and refreshes the adapter on the UI
 * thread. showImage opens a picture full screen, downloading it to the cache directory first when
 * only a server address is known.
 */
package com.mimebex.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mimebex.sdk.base.entity.QuestionInfoLog;
import com.mimebex.sdk.base.list.QuestionLogAdapter;
import com.mimebex.sdk.base.request.CustomerServiceRequest;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation of one question (extra "question_id"): notices, the user's and the staff's
 * entries. The user's replies, text or pictures, show as sending until the server has them, or
 * as failed; tapping a failed one's status sends it again.
 */
public class MimeBexSdkCustomerServiceQuestionLogActivity extends MimeBexSdkBaseActivity {
    /**
     * Request code for the picture screen, checked in onActivityResult.
     */
    static final int PICK_PICTURES = 1;

    /**
     * Read once in onCreate; the log request and every reply use it.
     */
    String questionId;
    List<QuestionInfoLog> entries = new ArrayList<QuestionInfoLog>();
    QuestionLogAdapter adapter;
    EditText contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId("layout", "mimebex_customer_service_q_details"));
        questionId = getIntent().getStringExtra("question_id");
        initHead(true, null, false, getIntent().getStringExtra("title"));
        adapter = new QuestionLogAdapter(this, entries, 1, null);
        ((ListView) findViewById(ResourceUtils.getResourceId("id", "mimebex_cs_log_list"))).setAdapter(adapter);
        contentText = (EditText) findViewById(ResourceUtils.getResourceId("id", "mimebex_cs_log_content"));
        findViewById(ResourceUtils.getResourceId("id", "mimebex_cs_log_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentText.getText().toString().trim();
                // Empty or whitespace-only text sends nothing and leaves the field as it is.
                if (!TextUtils.isEmpty(content)) {
                    contentText.setText("");
                    // Content type "1" is a text reply; a picture uses "2" with a local path and
                    // no content.
                    add("1", content, null);
                }
            }
        });
        findViewById(ResourceUtils.getResourceId("id", "mimebex_cs_log_picture")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MimeBexSdkCustomerServiceQuestionLogActivity.this, MimeBexSdkPictureListActivity.class), PICK_PICTURES);
            }
        });
        new Thread(new Runnable() {
            public void run() {
                try {
                    final List<QuestionInfoLog> log = CustomerServiceRequest.getInstance().log(questionId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Inserted at index 0, so replies added while the log was loading stay
                            // after the fetched history.
                            entries.addAll(0, log);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    message("mimebex_login_notice_autologin_exception");
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PICTURES && resultCode == RESULT_OK) {
            // Each picked picture becomes its own entry and its own request.
            for (String path : data.getStringArrayListExtra("data")) {
                add("2", null, path);
            }
        }
    }

    /** A new entry of the user's, sent at once. */
    void add(String contentType, String content, String localImage) {
        QuestionInfoLog entry = new QuestionInfoLog();
        // usertype "1" marks the entry as the user's own.
        entry.usertype = "1";
        entry.content_type = contentType;
        entry.content = content;
        entry.local_img_url = localImage;
        entry.status = QuestionInfoLog.status_sending;
        entries.add(entry);
        adapter.notifyDataSetChanged();
        // The entry is already on screen before its request starts; only its status changes
        // afterwards.
        resend(entry);
    }

    /** Sends an entry of the user's; it ends as ok or fail. */
    public void resend(final QuestionInfoLog entry) {
        new Thread(new Runnable() {
            public void run() {
                String status;
                try {
                    // Any exception from the request, not only a network error, marks the entry as
                    // failed.
                    CustomerServiceRequest.getInstance().reply(questionId, entry);
                    status = QuestionInfoLog.status_ok;
                } catch (Exception e) {
                    status = QuestionInfoLog.status_fail;
                }
                final String result = status;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // This is the same object that add put into entries, so changing it and
                        // notifying the adapter redraws that row.
                        entry.status = result;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /** The entry's picture full screen; a picture only on the server is fetched first. */
    public void showImage(final QuestionInfoLog entry) {
        // A local path always wins, so the user's own pictures and pictures already downloaded
        // open without a fetch.
        if (entry.local_img_url != null) {
            startActivity(new Intent(this, MimeBexSdkPictureGalleryActivity.class)
                    .putStringArrayListExtra("data", new ArrayList<String>(java.util.Collections.singletonList(entry.local_img_url))));
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Every download writes a new temporary file in the cache directory.
                    File file = File.createTempFile("mimebex_cs", ".img", getCacheDir());
                    InputStream in = new URL(entry.img_url).openStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    // Copies the picture in 8192-byte chunks until read returns no more bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    out.close();
                    in.close();
                    // Keeps the path on the entry, so a later tap on the same picture uses the
                    // file instead of downloading again.
                    entry.local_img_url = file.getPath();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // On this second call local_img_url is set, so the gallery opens.
                            showImage(entry);
                        }
                    });
                } catch (Exception e) {
                    message("mimebex_login_notice_autologin_exception");
                }
            }
        }).start();
    }

    void message(final String name) {
        // Posts the toast to the UI thread, so background threads can call this method.
        runOnUiThread(new Runnable() {
            public void run() {
                ResourceUtils.showMessageByName(MimeBexSdkCustomerServiceQuestionLogActivity.this, name);
            }
        });
    }
}
