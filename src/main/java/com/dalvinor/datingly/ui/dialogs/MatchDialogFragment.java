package com.dalvinor.datingly.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.ui.messenger.ChatMessengerActivity;
import com.dalvinor.datingly.ui.profile.membership.BuyVipMembershipActivity;
import com.dalvinor.datingly.utils.MyGlide;
import com.dalvinor.datingly.utils.UtilMultimedia;

public class MatchDialogFragment extends DialogFragment implements VipFeatureDialog.OnClickBuyVip {

    private ImageView iv;
    private ImageView ivProfile;
    private TextView tvName;
    private TextView tvAge;
    private TextView tvLocation;
    private Button btn;
    private TextView tvKeepSearching;

    private MediaPlayer player;

    private User userToShow;
    private boolean canSendMessage;
    private FragmentManager fm;
    private Uri uriSound;

    @Nullable
    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fragment_match, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Replaces any user given to setInstance, so the caller must put the user under
        // "userToShow" in the arguments; a null result is only logged.
        userToShow = getArguments().getParcelable("userToShow");
        if (userToShow == null) {
            Log.d("USER_TO_SHOW", "user is null. -Stumble Fragment-");
        }

        iv = view.findViewById(R.id.iv);
        ivProfile = view.findViewById(R.id.ivProfile);
        ivProfile.setClipToOutline(true);
        tvName = view.findViewById(R.id.tvName);
        tvAge = view.findViewById(R.id.tvAge);
        tvLocation = view.findViewById(R.id.tvLocation);
        btn = view.findViewById(R.id.btn);
        tvKeepSearching = view.findViewById(R.id.tvKeepSearching);

        // Reads the stored VIP flag, which overwrites any canSendMessage value passed to
        // setInstance.
        canSendMessage = SharedPreferencesManager.getIsVip(getContext());

        setUserInfo();

        btn.setOnClickListener(v -> {
            if (canSendMessage) {
                Intent intentChat = new Intent(getContext(), ChatMessengerActivity.class);
                // The chat screen receives the user id as a string, plus a display name that falls
                // back from username to name when username is null.
                intentChat.putExtra("conversationUserId", userToShow.getId().toString());
                intentChat.putExtra("receiverName", userToShow.getUsername() == null
                        ? userToShow.getName() : userToShow.getUsername());
                startActivity(intentChat);
                dismiss();
            } else {
                // fm is set only by setInstance; the VIP dialog reports back to this fragment
                // through onClickBuyVip and onClickCloseDialog.
                VipFeatureDialog.newInstance(true)
                        .setOnClickBuyVip(this)
                        .show(fm, "layout_dialog_vip_feature");
            }
        });
        tvKeepSearching.setOnClickListener(v -> dismiss());

        LottieAnimationView lottieAnimationView = view.findViewById(R.id.animation_view);

        UtilMultimedia.addVibration(getContext());

        uriSound = Uri.parse("android.resource://" + getContext()
                .getPackageName() + "/" + R.raw.fireworks);
        player = MediaPlayer.create(getContext(), uriSound );
        // Playback starts each time the view is created. It is stopped in onDestroyView and
        // onDestroy, and released in onDestroy.
        player.start();
        return view;
    }

    /**
     * Chained setter for the user, the messaging flag and the fragment manager; only fm keeps its
     * value, because onCreateView reads the other two again from the arguments and preferences.
     */
    public MatchDialogFragment setInstance(User userToShow, boolean canSendMessage, FragmentManager fm) {
        this.userToShow = userToShow;
        this.canSendMessage = canSendMessage;
        this.fm = fm;
        return this;
    }

    @SuppressLint("SetTextI18n")
    private void setUserInfo() {
        MyGlide.setProfileImage(ivProfile.getContext(), ivProfile, userToShow.getProfilePicture());
        tvName.setText(userToShow.getUsername());
        tvAge.setText(userToShow.getAge());
        // A null or empty age makes the view INVISIBLE rather than GONE, so the layout keeps its
        // space.
        if (userToShow.getAge() == null || userToShow.getAge().isEmpty()) {
            tvAge.setVisibility(View.INVISIBLE);
        }
        String location = userToShow.getLocation(getContext(), true);
        // The location line is hidden in the same way, keeping its space, when the text is null or
        // empty.
        if (location == null || location.isEmpty()) {
            tvLocation.setVisibility(View.INVISIBLE);
        } else {
            tvLocation.setText(location);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.ConfirmDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is only stopped here and kept for onDestroy, which stops it again and then
        // releases it.
        player.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.stop();
        player.release();
    }

    @Override
    public void onClickBuyVip() {
        // Runs when the VIP dialog's buy action is tapped; it opens the purchase screen and leaves
        // this match dialog open.
        startActivity(new Intent(getContext(), BuyVipMembershipActivity.class));
    }

    @Override
    public void onClickCloseDialog(VipFeatureDialog dialog) {
        dialog.dismiss();
    }

    /**
     * Returns a fixed tag equal to the name of the match layout.
     */
    public static String getTagXml() {
        return "dialog_fragment_match";
    }
}
