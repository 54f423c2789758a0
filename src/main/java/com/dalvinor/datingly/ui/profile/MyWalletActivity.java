/*
 * Shows a wallet screen with a fixed list of entries built in code rather than loaded from storage
 * or the network. onCreate makes the title a back button and the option icon a short toast, then
 * calls initAdapter. initAdapter fills a vertical RecyclerView through AdapterWallet. The
 * available-balance view is only looked up here.
 */
package com.dalvinor.datingly.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterWallet;
import com.dalvinor.datingly.adapters.Wallet;
import com.dalvinor.datingly.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyWalletActivity extends BaseActivity {
    private TextView tvAvailableBalance;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        TextView mTitle = (TextView) findViewById(R.id.mTitle);
        mTitle.setOnClickListener(view -> onBackPressed());
        ImageView mOption = (ImageView) findViewById(R.id.mOption);
        // The option icon only shows a short toast; it opens no other screen.
        mOption.setOnClickListener(view -> Toast.makeText(this, "...", Toast.LENGTH_SHORT).show());
        tvAvailableBalance = (TextView) findViewById(R.id.tvAvailableBalance);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);


        initAdapter();
    }



    /**
     * Builds eleven Wallet entries, each from an int, a date string and a float; the last eight
     * are identical. The list goes into a new AdapterWallet, which is created once and never
     * updated.
     */
    private void initAdapter() {
        List<Wallet> list = new ArrayList<>();

        list.add(new Wallet(6419, "25 Dec 2018", 350f));
        list.add(new Wallet(7314, "30 Dec 2018", 235f));
        list.add(new Wallet(8322, "5 Jan 2019", 180f));
        list.add(new Wallet(9177, "26 Jan 2019", 56f));
        list.add(new Wallet(9177, "26 Jan 2019", 56f));
        list.add(new Wallet(9177, "26 Jan 2019", 56f));
        list.add(new Wallet(9177, "26 Jan 2019", 56f));
        list.add(new Wallet(9177, "26 Jan 2019", 56f));
        list.add(new Wallet(9177, "26 Jan 2019", 56f));
        list.add(new Wallet(9177, "26 Jan 2019", 56f));
        list.add(new Wallet(9177, "26 Jan 2019", 56f));



        AdapterWallet adapterWallet = new AdapterWallet(list);

        // A vertical layout manager that is not reversed, so the entries appear in the order they
        // were added.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterWallet);
    }

}
