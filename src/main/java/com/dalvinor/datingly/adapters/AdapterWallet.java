/*
 * Lists wallet entries, one row per Wallet, with its number, date and amount. The adapter only
 * reads the list it was given and never changes it.
 */
package com.dalvinor.datingly.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvinor.datingly.R;

import java.util.List;

/**
 * Wallet rows: "#<id>", the date and the amount in dollars.
 */
public class AdapterWallet extends RecyclerView.Adapter<AdapterWallet.ViewHolder> {

    /**
     * The caller's list as given; getItemCount and binding read it directly.
     */
    private List<Wallet> list;

    public AdapterWallet(List<Wallet> list) {
        this.list = list;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView mDate;
        private TextView tvInfo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            mDate = itemView.findViewById(R.id.mDate);
            tvInfo = itemView.findViewById(R.id.tvInfo);
        }

        /**
         * String.format uses the device's default locale, so the decimal separator of the amount
         * follows it.
         */
        public void onBind(Wallet wallet) {
            // The id is prefixed with "#", so id 12 reads "#12".
            tvTitle.setText("#" + wallet.getId());
            // The date string is shown exactly as stored, with no parsing or formatting.
            mDate.setText(wallet.getDate());
            // For example 350f shows as "$350.00".
            tvInfo.setText(String.format("$%.2f", wallet.getAmount()));
        }
    }
}
