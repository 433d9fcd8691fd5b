/*
 * Fetches payment history one page at a time on a worker thread, appending each page's items on
 * the UI thread. The adapter's pageIndex and pageCount track progress, and the loading flag allows
 * only one request in flight.
 */
package com.mimebex.sdk.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.mimebex.sdk.base.entity.PayHistoryInfoDetail;
import com.mimebex.sdk.base.json.JsonMapper;
import com.mimebex.sdk.base.list.PayHistoryAdapter;
import com.mimebex.sdk.base.request.PayRequest;
import com.mimebex.sdk.base.utils.ResourceUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's past payments, a page at a time: the next page loads when the list reaches its
 * last row.
 */
public class MimeBexSdkPayHistoryActivity extends MimeBexSdkBaseActivity {
    List<PayHistoryInfoDetail> history = new ArrayList<PayHistoryInfoDetail>();
    PayHistoryAdapter adapter;
    /**
     * Read and written only on the UI thread: set in load, cleared in both callbacks.
     */
    boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId("layout", "mimebex_pay_history"));
        initHead(true, null, false, getString(ResourceUtils.getResourceId("string", "mimebex_pay_history_title")));
        adapter = new PayHistoryAdapter(this, history, 0, null);
        ((ListView) findViewById(ResourceUtils.getResourceId("id", "mimebex_pay_history_list"))).setAdapter(adapter);
        // Pages are 1-based; the first load starts at 1.
        load(1);
    }

    /** Called for every bind of the last row while pages remain; one page loads at a time. */
    public void loadNextPage() {
        // For example, pageIndex 2 and pageCount 3 load page 3; once pageIndex reaches 3 the
        // condition fails and loading stops.
        if (!loading && adapter.pageIndex < adapter.pageCount) {
            load(adapter.pageIndex + 1);
        }
    }

    private void load(final int page) {
        // Set before the thread starts, so the repeated last-row binds that come before the reply
        // do not start a second request.
        loading = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    final JSONObject data = PayRequest.getInstance().payHistory(page);
                    final List<Object> items = JsonMapper.getInstance().populateList(data.getJSONArray("list").toString(), new PayHistoryInfoDetail());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            for (Object item : items) {
                                history.add((PayHistoryInfoDetail) item);
                            }
                            adapter.pageIndex = page;
                            // With page_count missing, the default makes pageCount equal the page
                            // just loaded, so it is treated as the last page.
                            adapter.pageCount = data.optInt("page_count", page);
                            // Cleared before notifyDataSetChanged, so a last-row bind during that
                            // redraw can already ask for the next page.
                            loading = false;
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Cleared on failure too, so a later bind of the last row retries the
                            // same page.
                            loading = false;
                            ResourceUtils.showMessageByName(MimeBexSdkPayHistoryActivity.this, "mimebex_login_notice_autologin_exception");
                        }
                    });
                }
            }
        }).start();
    }
}
