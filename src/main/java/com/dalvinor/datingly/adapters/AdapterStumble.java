/*
 * Feeds a swipeable card deck of user profiles, with ad cards mixed in for non-subscribers. The
 * user list is kept alongside listToDraw, the sequence actually drawn, where AdItem entries sit
 * between users. The constructor and setList build that sequence, addToList extends it, and
 * removeTopItem pops the front card. User cards forward show-profile, cancel and heart taps to an
 * OnClickStumble host. onMoved tracks the drag and sets lockSwipe, which the cancel and heart taps
 * check.
 */
package com.dalvinor.datingly.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.AdItem;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.utils.MyGlide;

import java.util.ArrayList;
import java.util.List;

public class AdapterStumble extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int USER_CARD = 0;
    public static final int AD_CARD = 1;

    private OnClickStumble onClickStumble;
    private User me;
    private List<User> list;
    /**
     * Mixed deck of User and AdItem objects; its order decides the view type at each position.
     */
    private List<Object> listToDraw;
    /**
     * Counts inserted AdItem cards; the constructor and setList reset it, and addToList keeps
     * adding to it.
     */
    private Integer counterAds;
    /**
     * Shared by every holder: true while a card is dragged off-centre, and while it is true cancel
     * and heart taps are ignored.
     */
    private boolean lockSwipe;
    private boolean isSubscribed;

    public List<Object> getListToDraw() {
        return listToDraw;
    }

    public List<User> getList() {
        return list;
    }

    public Integer getCounterAds() {
        return counterAds;
    }

    public AdapterStumble(List<User> list, User me) {
        this.me = me;
        this.listToDraw = new ArrayList<>();
        int i = 0;
        this.counterAds = 0;
        this.list = list;
        // Non-subscribers get an ad card inserted after every third user
        for (User user : list) {
            listToDraw.add(user);
            // In the constructor isSubscribed still holds its default false, because no setter can
            // run first, so ads are always inserted here.
            if (!isSubscribed) {
                // The ad follows the user at index i, so users u0 to u6 give u0 u1 u2 u3 Ad u4 u5
                // u6 Ad with counterAds 2.
                if (i != 0 && i%3 == 0) {
                    listToDraw.add(new AdItem());
                    ++counterAds;
                }
                ++i;
            }
        }
    }

    /**
     * Rebuilds the deck from scratch with the same spacing, this time using the current
     * isSubscribed; no notify call is made here.
     */
    public void setList(List<User> list) {
        this.list = list;
        int i = 0;
        this.counterAds = 0;
        this.listToDraw = new ArrayList<>();
        for (User user : list) {
            listToDraw.add(user);
            if (!isSubscribed) {
                if (i != 0 && i%3 == 0) {
                    listToDraw.add(new AdItem());
                    ++counterAds;
                }
                ++i;
            }
        }
    }

    public void addToList(List<User> list) {
        // The counter starts at the deck length, ads included, so with three cards already drawn
        // the first added user (i = 3) gets an ad after it and the second does not. Users added
        // here are not appended to list.
        int i = listToDraw.size();
        for (User user : list) {
            listToDraw.add(user);
            if (!isSubscribed) {
                if (i != 0 && i%3 == 0) {
                    listToDraw.add(new AdItem());
                    ++counterAds;
                }
                ++i;
            }
        }
    }

    public void removeTopItem() {
        // Throws on an empty deck. A removed user is also dropped from list by equality, while a
        // removed ad changes only the deck.
        Object o = listToDraw.remove(0);
        if (o instanceof User) {
            list.remove(o);
        }
        notifyDataSetChanged();
        // When the deck runs out on an ad, more users are requested here; after a user card the
        // fragment requests them once its rating is answered. setOnClickStumble must have been
        // called first.
        if (!(o instanceof User) && listToDraw.isEmpty()) {
            onClickStumble.getUsers();
        }
    }

    public void setIsSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public void lockSwipe(boolean lock) {
        lockSwipe = lock;
    }

    public void setOnClickStumble(OnClickStumble onClickStumble) {
        this.onClickStumble = onClickStumble;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a User, that is an AdItem, is drawn as an ad card.
        return listToDraw.get(position) instanceof User ? USER_CARD : AD_CARD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (i == USER_CARD) {
            View v = inflater.inflate(R.layout.item_stumble, viewGroup, false);
            return new ViewHolder(v);
        }

        return new AdHolder(inflater.inflate(R.layout.item_inmobi_card_stumble, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        int type = getItemViewType(i);
        switch (type) {
            case USER_CARD:
                ((ViewHolder) viewHolder).onBind((User) listToDraw.get(i), i);
                break;
            case AD_CARD:
                ((AdHolder) viewHolder).refreshAd();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return listToDraw.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private ImageView mRewind;
        private ImageView mShowProfile;
        private ImageView mCancel;
        private ImageView mHeart;
        private TextView mGenderLabel;
        private TextView tvName;
        private TextView tvLocation;
        private TextView tvAge;

        View rightOverlay;
        View leftOverlay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.mImage);
            mRewind = itemView.findViewById(R.id.mRewind);
            mShowProfile = itemView.findViewById(R.id.mShowProfile);
            mCancel = itemView.findViewById(R.id.mCancel);
            mHeart = itemView.findViewById(R.id.mHeart);
            mGenderLabel = itemView.findViewById(R.id.mGenderLabel);
            tvName = itemView.findViewById(R.id.tvName);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            tvAge = itemView.findViewById(R.id.tvAge);
            rightOverlay = itemView.findViewById(R.id.right_overlay);
            leftOverlay = itemView.findViewById(R.id.left_overlay);
        }

        public void onMoved(float dx) {
            // Opacity is the drag distance as a share of card width, capped at 1; e.g. on a 1000
            // px card dx = 250 gives 0.25 on the right overlay, and dx = -1500 gives 1 on the left
            // one.
            float alpha = Math.abs(dx) / this.itemView.getWidth();
            if (alpha > 1) {
                alpha = 1;
            }
            if (dx > 0) {
                leftOverlay.setAlpha(0);
                rightOverlay.setAlpha(alpha);
            } else if (dx < 0) {
                leftOverlay.setAlpha(alpha);
                rightOverlay.setAlpha(0);
            } else {
                rightOverlay.setAlpha(0);
                leftOverlay.setAlpha(0);
            }

            // A visible overlay means a drag is under way, so the buttons stay locked until the
            // card is back at zero offset.
            if (alpha == 0) {
                // allowed
                lockSwipe = false;
            } else {
                // not allowed
                lockSwipe = true;
            }
        }

        public void onBind(final User u, final int i) {
            // Overlays are reset because a recycled holder may still carry the alpha from its last
            // drag.
            rightOverlay.setAlpha(0);
            leftOverlay.setAlpha(0);
            MyGlide.setProfileImage(mImage.getContext(), mImage, u.getProfilePicture());
            tvAge.setText(u.getAge());
            tvName.setText(u.getUsername());

            // The placeholder is the upper-cased first letter of the name on a colour picked at
            // random from mdcolor_400 on each bind; both the name and the array must be non-empty.
            int[] colors = mImage.getContext().getResources().getIntArray(R.array.mdcolor_400);
            int randomIndex = (int) (Math.random() * colors.length);
            mImage.setClipToOutline(true);
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(TextDrawable.builder()
                            .buildRect(String.valueOf(u.getName().charAt(0)).toUpperCase(), colors[randomIndex]))
                    .centerCrop();
            Glide.with(mImage.getContext())
                    .load(u.getProfilePicture())
                    .apply(requestOptions)
                    .into(mImage);
            if (u.getGender() != null && u.getGender().getName() != null) {
                mGenderLabel.setText(u.getGender().getName());
            } else {
                mGenderLabel.setText("");
            }

            // me must be set; a null distance hides the location line, otherwise it reads, for
            // example, "3 miles away".
            String distance = u.getDistance(me.getLatitude(), me.getLongitude());
            setExtraInfo(tvLocation, distance != null ? distance + " miles away" : null);
            // Runs after the setText above, so an age that is null or empty hides the view instead
            // of leaving it blank.
            setExtraInfo(tvAge, u.getAge());


            mShowProfile.setOnClickListener(v -> {
                onClickStumble.onClickShowProfile(u);
            });

            // The position is read at tap time, so it reflects the card's place in the deck at
            // that moment.
            mCancel.setOnClickListener(v -> {
                if (!lockSwipe) {
                    onClickStumble.onClickCancel(u, getAdapterPosition());
                }
            });

            mHeart.setOnClickListener(v -> {
                if (!lockSwipe) {
                    onClickStumble.onClickHeart(u);
                }
            });
        }

        private void setExtraInfo(TextView tv, String info) {
            if (info == null || info.isEmpty()) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(info);
            }
        }

        private void lockSwipeButtons() {
            lockSwipe = true;
            mHeart.setEnabled(false);
            mCancel.setEnabled(false);
        }
    }

    public interface OnClickStumble {
        void onClickShowProfile(User u);

        void onClickCancel(User u, int position);

        void onClickRewind(User u, int position);

        void onClickHeart(User u);

        void getUsers();
    }

    public class AdHolder extends RecyclerView.ViewHolder {

        private ProgressBar mLoadingAd;
        private ImageView mClose;
        private TextView title;
        private FrameLayout primaryView;

        public AdHolder(@NonNull View itemView) {
            super(itemView);
            this.mLoadingAd = itemView.findViewById(R.id.mLoadingAd);
            this.mClose = itemView.findViewById(R.id.mClose);
            // Closing removes the front card of the deck, not this holder's position, so the ad is
            // expected to be on top.
            this.mClose.setOnClickListener(v -> removeTopItem());
            this.title = itemView.findViewById(R.id.mTitle);
            primaryView = itemView.findViewById(R.id.primaryView);
        }

        private void refreshAd() {
        }

    }

}
