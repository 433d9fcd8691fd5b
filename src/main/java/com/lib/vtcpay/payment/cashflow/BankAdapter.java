/*
 * Renders a list of BankModel rows in a RecyclerView and reports a tapped row's bank to an
 * OnBankSelectedListener. Each row shows a name, a logo that Picasso fetches from the bank's
 * grid-logo URL, and an optional fee. The list can be swapped through setBanks. Binding and click
 * handling both read whichever list is current, so a position maps into the list that is on
 * screen.
 */
package com.lib.vtcpay.payment.cashflow;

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
import com.lib.vtcpay.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BankAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BankModel> banks;
    private OnBankSelectedListener listener;

    public BankAdapter(Context context, List<BankModel> banks) {
        this.banks = banks;
        this.context = context;
    }

    public void setListener(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the previous one is kept. Otherwise the whole list is replaced
     * and every row is rebound, with no diffing.
     */
    public void setBanks(List<BankModel> banks) {
        if (banks != null) {
            this.banks = banks;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankViewHolder bankViewHolder = (BankViewHolder) holder;
        BankModel bank = banks.get(position);
        bankViewHolder.nameView.setText(bank.getBankName());
        if (!TextUtils.isEmpty(bank.getLinkLogoMobileGrid())) {
            Picasso.with(context)
                    .load(bank.getLinkLogoMobileGrid())
                    .into(bankViewHolder.logoView);
        } else {
            // Cancel any pending load and clear the image, so a recycled row neither keeps the
            // previous bank's logo nor receives it later.
            Picasso.with(context).cancelRequest(bankViewHolder.logoView);
            bankViewHolder.logoView.setImageDrawable(null);
        }
        if (bank.getBankFeeAmount() != null) {
            // intValue truncates the fee to whole units before formatting, e.g. 3300.7 reaches
            // formatVnd as 3300; the fee label and a space go in front.
            bankViewHolder.feeView.setText(context.getString(R.string.phi) + " " + AppUtils.formatVnd(bank.getBankFeeAmount().intValue()));
        } else {
            // Clear the text so a recycled row does not keep another bank's fee.
            bankViewHolder.feeView.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate without attaching, because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vtc_item_cashflow_listbank, parent, false);

        return new BankViewHolder(view);
    }

    class BankViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoView;
        private TextView nameView;
        private TextView feeView;

        public BankViewHolder(View itemView) {
            super(itemView);
            this.logoView = (ImageView) itemView.findViewById(R.id.imgLogo);
            this.nameView = (TextView) itemView.findViewById(R.id.tvBankName);
            this.feeView = (TextView) itemView.findViewById(R.id.tvFee);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getLayoutPosition indexes the adapter's current list, which after
                        // setBanks is the filtered one rather than the list given to the
                        // constructor.
                        listener.onBankSelected(banks.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
