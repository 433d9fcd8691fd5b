/*
 * Lists the bank accounts linked to one wallet account and hands the chosen one back to a caller.
 * newInstance stores the account string under "KEY_DATA" in the arguments, and onActivityCreated
 * finds the views, creates a BankAccountPresenter and asks it for the list. The environment for
 * that request comes from the InitModel that the host activity's intent holds under its own
 * "KEY_DATA" key. The presenter answers through showBankCards and showLoading. A tap on a row
 * forwards the bank to the listener from setListener and pops the back stack, and onDestroy
 * detaches the presenter.
 */
package com.lib.vtcpay.payment.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.BaseFragment;
import com.lib.vtcpay.base.Environment;
import com.lib.vtcpay.payment.model.BankModel;
import com.lib.vtcpay.payment.request.BankAccountPresenter;
import com.lib.vtcpay.payment.cashflow.OnBankSelectedListener;
import com.lib.vtcpay.sdk.InitModel;
import com.lib.vtcpay.util.AppUtils;

import java.util.ArrayList;

public class LinkCardFragment extends BaseFragment implements LinkCardView {

    private OnBankSelectedListener listener;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private LinearLayout backButton;
    private TextView titleView;
    /**
     * Null until onActivityCreated runs, which is why onDestroy checks it.
     */
    private BankAccountPresenter presenter;

    public LinkCardFragment() {
    }

    /**
     * The account is read back in onActivityCreated; if it is null or empty, no request is ever
     * made.
     */
    public static LinkCardFragment newInstance(String account) {
        LinkCardFragment fragment = new LinkCardFragment();
        Bundle args = new Bundle();
        args.putString("KEY_DATA", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vtc_fragment_link_card;
    }

    public void setListener(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void showBankCards(ArrayList<BankModel> banks) {
        // For a null or empty list only the empty message is shown, and the RecyclerView is left
        // without an adapter.
        if(banks == null || banks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            BankCardAdapter adapter = new BankCardAdapter(getActivity(), banks);
            adapter.setOnBankClickListener(new OnBankSelectedListener() {
                @Override
                public void onBankSelected(BankModel bankModel) {
                    // The back stack is popped only when a listener is set, so with no listener a
                    // tap leaves this screen open.
                    if (listener != null) {
                        listener.onBankSelected(bankModel);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void showLoading(boolean isLoading) {
        AppUtils.setLoading(getView(), isLoading);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new BankAccountPresenter();
        presenter.attachView(this);
        // Every view is looked up before the request at the end of this method, because
        // showBankCards and showLoading use them.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycleView);
        backButton = (LinearLayout) getView().findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        titleView = (TextView) getView().findViewById(R.id.textView);
        titleView.setText(getString(R.string.thanh_toan_qua_vi_vtcpay));
        emptyView = (TextView) getView().findViewById(R.id.tvNoLinkCard);
        // The same key names two values: in the activity intent it holds the InitModel, and in the
        // fragment arguments it holds the account string.
        InitModel initModel = (InitModel) getActivity().getIntent().getSerializableExtra("KEY_DATA");
        String account = getArguments().getString("KEY_DATA", null);
        // When either value is missing no request is sent, so the list stays blank and the empty
        // message stays hidden.
        if(initModel != null && !TextUtils.isEmpty(account))
        {
            if (initModel.getIsSandbox()) {
                presenter.getBankAccountList(Environment.SANDBOX, account);
            } else {
                presenter.getBankAccountList(Environment.PRODUCTION, account);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is still null if the fragment is destroyed before onActivityCreated has
        // run.
        if (presenter != null) {
            presenter.detach();
        }
    }
}
