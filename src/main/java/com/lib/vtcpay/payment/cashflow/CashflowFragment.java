/*
 * Shows the payment-gateway bank list. On activity creation it reads an InitModel from the hosting
 * activity's intent and asks GetBankListPresenter for banks from the sandbox or production URL;
 * the results come back through showBanks. The loaded list is kept as the unfiltered source for a
 * search box, and each keystroke builds a filtered copy and hands it to the adapter. Tapping a
 * bank opens a WapPaymentFragment for it through AppUtils.addFragment. The presenter is attached
 * before the request and detached in onDestroy.
 */
package com.lib.vtcpay.payment.cashflow;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.BaseFragment;
import com.lib.vtcpay.base.Environment;
import com.lib.vtcpay.payment.model.BankModel;
import com.lib.vtcpay.payment.model.BodyGetListBank;
import com.lib.vtcpay.payment.request.GetBankListPresenter;
import com.lib.vtcpay.sdk.InitModel;
import com.lib.vtcpay.util.AppUtils;
import com.lib.vtcpay.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CashflowFragment extends BaseFragment implements BankListView {

    private RecyclerView recyclerView;
    private BankAdapter adapter;
    private GetBankListPresenter presenter;
    private List<BankModel> banks;
    private EditText searchEdit;
    private LinearLayout backButton;
    private TextView titleView;
    private InitModel initModel;

    /**
     * The type is stored in the fragment arguments under KEY_DATA and later sent in the bank-list
     * request. The InitModel read in onActivityCreated uses the same key, but on the activity
     * intent, which is a separate bundle.
     */
    public static CashflowFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("KEY_DATA", type);
        CashflowFragment fragment = new CashflowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vtc_fragment_cashflow;
    }

    @Override
    public void showBanks(List<BankModel> banks) {
        // A null or empty result leaves everything untouched, so until a non-empty list arrives no
        // adapter exists and the search watcher does nothing.
        if (banks == null || banks.size() == 0) {
            return;
        }
        // The full list is kept as the source the search filter works from; each call builds a new
        // adapter.
        this.banks = banks;
        this.adapter = new BankAdapter(getActivity(), this.banks);
        this.adapter.setListener(new OnBankSelectedListener() {
            @Override
            public void onBankSelected(BankModel bankModel) {
                AppUtils.addFragment(getActivity(),
                        WapPaymentFragment.newInstance(bankModel),
                        true);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showLoading(boolean loading) {
        AppUtils.setLoading(getView(), loading);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attach the view before any request so the presenter's showBanks and showLoading calls
        // have a target.
        presenter = new GetBankListPresenter();
        presenter.attachView(this);

        int type = getArguments().getInt("KEY_DATA");

        recyclerView = (RecyclerView) getView().findViewById(R.id.recycleView);
        searchEdit = (EditText) getView().findViewById(R.id.edKeySearch);
        backButton = (LinearLayout) getView().findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        titleView = (TextView) getView().findViewById(R.id.textView);
        titleView.setText(getString(R.string.giao_dich_qua_cong_thanh_toan));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before any banks have loaded is ignored, since there is nothing to
                // filter.
                if (banks == null || banks.size() == 0 || adapter == null) {
                    return;
                }
                if (s.toString().length() == 0) {
                    // An empty query restores the full, unfiltered list.
                    adapter.setBanks(banks);
                } else {
                    ArrayList<BankModel> banksTemp = new ArrayList<BankModel>();
                    int len = banks.size();
                    for (int i = 0; i < len; i++) {
                        BankModel model = banks.get(i);
                        // Rows flagged as titles are never matched, so they drop out of any
                        // filtered result.
                        if (model.getIsTitle()) {
                            continue;
                        }

                        if (model != null) {
                            String bankCode = model.getBankCode();
                            if (bankCode == null) {
                                bankCode = "";
                            } else {
                                // The code is appended after a space so that a query can match
                                // either the name or the code. For example, name "Sample Bank" and
                                // code "SB" give "sample bank sb", which the query "SB" matches
                                // once it is lowercased.
                                bankCode = " " + bankCode.toLowerCase();
                            }
                            if (model.getBankName() != null) {
                                String name = model.getBankName().toLowerCase() + bankCode;
                                // The candidate and the query both pass through
                                // StringUtils.normalize, so both sides are compared in the same
                                // form.
                                name = StringUtils.normalize(name);
                                if (name.contains(StringUtils.normalize(s.toString().toLowerCase()))) {
                                    banksTemp.add(model);
                                }
                            }
                        }
                    }

                    // The filtered list replaces the adapter's list, so row clicks resolve against
                    // it.
                    adapter.setBanks(banksTemp);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Intent intent = getActivity().getIntent();
        // Without an InitModel on the intent, no request is sent and the list stays empty.
        initModel = (InitModel) intent.getSerializableExtra("KEY_DATA");

        if (initModel != null) {

            BodyGetListBank body = new BodyGetListBank(
                    initModel.getReceiverAccount(),
                    initModel.getAppID(),
                    type,
                    initModel.getAmountVND());

            // The sandbox flag decides which endpoint receives the same request body.
            if (initModel.getIsSandbox()) {
                presenter.getBankList(body, Environment.SANDBOX_BANK_LIST_URL);
            } else {
                presenter.getBankList(body, Environment.PRODUCTION_BANK_LIST_URL);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The null check covers destruction before onActivityCreated has created the
            // presenter.
            presenter.detach();
        }
    }
}
