/*
 * Shows a list of BankModel entries as RecyclerView rows, each inflated from one item layout with
 * the bank code, the account number grouped by AppUtils.formatWithSpaces, and a logo loaded by
 * Picasso. A tap on a row passes that row's bank to the OnBankSelectedListener given through
 * setOnBankClickListener.
 */
package com.lib.vtcpay.payment.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.vtcpay.R;
import com.lib.vtcpay.payment.model.BankModel;
import com.lib.vtcpay.payment.cashflow.OnBankSelectedListener;
import com.lib.vtcpay.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BankCardAdapter extends RecyclerView.Adapter {
    /**
     * Backing list used for the count, for binding and by the click handler; it must not be null,
     * since getItemCount calls size() on it.
     */
    private ArrayList<BankModel> banks;
    private Context context;
    /**
     * May stay null; until a listener is set, row taps are ignored.
     */
    private OnBankSelectedListener listener;

    public BankCardAdapter(Context context, ArrayList<BankModel> banks) {
        this.banks = banks;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    public void setOnBankClickListener(OnBankSelectedListener l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever returns BankViewHolder.
        BankViewHolder bankViewHolder = (BankViewHolder) holder;
        BankModel bankModel = banks.get(position);
        bankViewHolder.bankName.setText(bankModel.getBankCode());
        // The row text is a label string, one space, then the account number as
        // AppUtils.formatWithSpaces returns it.
        bankViewHolder.accountText.setText(context.getString(R.string.so_tai_khoan) + " " + AppUtils.formatWithSpaces(bankModel.getBankAccount()));
        // With no logo URL the row's image is cleared, so a recycled row shows no other bank's logo.
        if (!TextUtils.isEmpty(bankModel.getLinkLogoMobileGrid())) {
            Picasso.with(context).load(bankModel.getLinkLogoMobileGrid()).into(bankViewHolder.logoView);
        } else {
            Picasso.with(context).cancelRequest(bankViewHolder.logoView);
            bankViewHolder.logoView.setImageDrawable(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.vtc_item_link_card, parent, false);
        return new BankViewHolder(view);
    }

    class BankViewHolder extends RecyclerView.ViewHolder {

        private TextView bankName;
        private TextView accountText;
        private ImageView logoView;

        public BankViewHolder(View view) {
            super(view);
            bankName = (TextView) view.findViewById(R.id.tvBank);
            accountText = (TextView) view.findViewById(R.id.tvCode);
            logoView = (ImageView) view.findViewById(R.id.imgView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at tap time rather than captured at bind time, so a
                        // recycled holder reports the bank it shows now.
                        listener.onBankSelected(banks.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
