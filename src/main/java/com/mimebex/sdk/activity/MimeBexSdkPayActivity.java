/*
 * Loads the pay ways on a worker thread, then fills the list and the list-price fields on the UI
 * thread. A tapped way opens a dialog of its amounts, and picking one hands that product to
 * GooglePayment. All changes to payWays and the adapter happen on the UI thread, so a list
 * position always matches the row that was tapped.
 */
package com.mimebex.sdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mimebex.sdk.activity.platform.GooglePayment;
import com.mimebex.sdk.base.entity.PayInfoDetail;
import com.mimebex.sdk.base.entity.PayInfoList;
import com.mimebex.sdk.base.json.JsonMapper;
import com.mimebex.sdk.base.list.PayWayAdapter;
import com.mimebex.sdk.base.request.PayRequest;
import com.mimebex.sdk.base.utils.ResourceUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The charge screen: the role's pay ways and their amounts from the server. Choosing a way and
 * then an amount pays it through Google Play; the result goes to the game's paymentCallback.
 */
public class MimeBexSdkPayActivity extends MimeBexSdkBaseActivity {
    /**
     * Passed through GooglePayment.pay to PlayBilling.purchase as the purchase's request code.
     */
    static final int REQUEST_CODE = 100001;

    /** The list price of the amounts, which PayWayAdapter strikes through where it differs. */
    public String originalCoins, currency, originalAmount;

    /**
     * The same list object the adapter shows, so it must only be appended to and refreshed through
     * the adapter, never replaced.
     */
    List<PayInfoList> payWays = new ArrayList<PayInfoList>();
    PayWayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId("layout", "mimebex_pay"));
        initHead(true, null, false, getString(ResourceUtils.getResourceId("string", "mimebex_pay_title")));
        adapter = new PayWayAdapter(this, payWays, 1, null);
        ListView list = (ListView) findViewById(ResourceUtils.getResourceId("id", "mimebex_pay_list"));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes payWays directly, because the adapter was built on this
                // same list.
                choose(payWays.get(position));
            }
        });
        findViewById(ResourceUtils.getResourceId("id", "mimebex_pay_history")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MimeBexSdkPayActivity.this, MimeBexSdkPayHistoryActivity.class));
            }
        });
        // Called only after the adapter exists, because the UI-thread callback in load notifies
        // it.
        load();
    }

    private void load() {
        // Shown before the thread starts; both the success path and the error path turn it off
        // again.
        setWaitScreen(true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The request returns its JSON directly, so it blocks; that is why it runs on
                    // this thread and not the UI thread.
                    final JSONObject data = PayRequest.getInstance().payWays();
                    // A missing or non-array "list" throws here, which sends the whole load to the
                    // error branch with nothing added.
                    final List<Object> ways = JsonMapper.getInstance().populateList(data.getJSONArray("list").toString(), new PayInfoList());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // optString yields an empty string for a missing key. The fields are
                            // set before notifyDataSetChanged so the adapter reads the new prices
                            // on that redraw.
                            originalCoins = data.optString("original_coins");
                            currency = data.optString("currency");
                            originalAmount = data.optString("original_amount");
                            // Appends without clearing; load runs once per onCreate, so ways are
                            // not duplicated.
                            for (Object way : ways) {
                                payWays.add((PayInfoList) way);
                            }
                            adapter.notifyDataSetChanged();
                            setWaitScreen(false);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, whether network or parsing, ends here and shows the generic
                    // auto-login exception message.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setWaitScreen(false);
                            ResourceUtils.showMessageByName(MimeBexSdkPayActivity.this, "mimebex_login_notice_autologin_exception");
                        }
                    });
                }
            }
        }).start();
    }

    void choose(final PayInfoList payWay) {
        if (payWay.disable) {
            ResourceUtils.showMessageByName(this, "mimebex_pay_notice_disable");
            return;
        }
        // One label per amount, in server order, so the dialog's "which" index selects the same
        // PayInfoDetail.
        String[] amounts = new String[payWay.list.size()];
        for (int i = 0; i < amounts.length; i++) {
            PayInfoDetail detail = payWay.list.get(i);
            // For example, game_coins "100", currency_show "$" and amount_show "0.99" give the
            // label "100  $0.99", with two spaces.
            amounts[i] = detail.game_coins + "  " + detail.currency_show + detail.amount_show;
        }
        new AlertDialog.Builder(this).setItems(amounts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records the choice and redraws before paying, so the row shows the picked amount
                // while billing runs.
                payWay.curIndex = which;
                adapter.notifyDataSetChanged();
                PayInfoDetail detail = payWay.list.get(which);
                // The charged price comes from detail.amount, not the shown one; a value that is
                // not numeric makes parseDouble throw inside this click handler. The count is
                // always 1.
                GooglePayment.pay(MimeBexSdkPayActivity.this, REQUEST_CODE, detail.product_id, detail.currency,
                        Double.parseDouble(detail.amount), 1);
            }
        }).show();
    }
}
