/*
 * Shows the VIP membership screen. onCreate inflates activity_pay, makes both the title and the
 * cancel view navigate back, and opens a VipMemberDialogFragment on top. The activity registers
 * itself as the dialog's click callback, and onClickBtn dismisses the same dialog instance that
 * the show step stored.
 */
package com.dalvinor.datingly.ui.profile.membership;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.ui.dialogs.VipMemberDialogFragment;

public class PayActivity extends AppCompatActivity implements VipMemberDialogFragment.OnClickVipMemDialog {
    private VipMemberDialogFragment dialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        TextView title = findViewById(R.id.mTitle);
        TextView btnBack = findViewById(R.id.mCancel);

        title.setText(getString(R.string.vip_membership));
        title.setOnClickListener(view -> onBackPressed());
        btnBack.setOnClickListener(view -> onBackPressed());

        showVipMemberDialogFragment();
    }

    /**
     * Creates a new dialog on each call and stores it in dialogFragment, so onClickBtn dismisses
     * the most recently shown one. onCreate ignores the boolean result.
     */
    private boolean showVipMemberDialogFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        dialogFragment = new VipMemberDialogFragment();
        dialogFragment.setOnClickVipMemDialog(this);
        dialogFragment.show(fragmentManager, "dialog_fragment_match");

        return true;
    }

    @Override
    public void onClickBtn() {
        dialogFragment.dismiss();
    }
}
