/*
 * Renders a paged feed of posts, with optional ad rows and a trailing progress row. Posts arrive
 * through setList, which appends them both to baseList and to itemsToDraw, the display-order list
 * that can also hold AdItem placeholders. View types and bindings all derive from itemsToDraw plus
 * the isLoading flag. PostHolder binds a Post's author, images, description, likes and latest
 * comment, and routes its taps to the OnClickPost listener; the signed-in user in me decides the
 * owner controls and the distance shown.
 */
package com.dalvinor.datingly.adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.AdItem;
import com.dalvinor.datingly.data.entities.LastComment;
import com.dalvinor.datingly.data.entities.Post;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.utils.MyGlide;
import com.dalvinor.datingly.utils.UtilText;

import java.util.ArrayList;

public class AdapterPost extends RecyclerView.Adapter<AdapterPost.ViewHolder> {
    // region Attributes
    private static final Integer TYPE_POST = 0;
    private static final Integer TYPE_PROGRESS_BAR = 1;
    private static final Integer TYPE_AD = 2;


    /**
     * Holds only the Post objects, in arrival order; notifyRemovedPost and refresh keep it in step
     * with itemsToDraw.
     */
    ArrayList<Post> baseList;
    OnClickPost onClickPost;
    /**
     * Holds the rows to draw: Post entries mixed with AdItem placeholders. The progress row has no
     * entry here and is added only by getItemCount.
     */
    ArrayList<Object> itemsToDraw;
    ArrayList<Integer> adsPosList;
    private boolean showAds;
    /**
     * While true, the adapter reports one extra row at the end for the progress bar.
     */
    private boolean isLoading = false;
    /**
     * Used for owner checks, for distance and as the author of locally added comments, so it must
     * be set before any post is bound.
     */
    private User me;

    // endregion

    // region Setters-Getters

    public ArrayList<Object> getItemsToDraw() {
        return itemsToDraw;
    }

    public boolean isLoading() {
        return isLoading;
    }

    // endregion

    // region Services

    public AdapterPost(ArrayList<Post> baseList, OnClickPost onClickPost, User me) {
        this.baseList = baseList;
        this.onClickPost = onClickPost;
        this.adsPosList = new ArrayList<>();
        this.itemsToDraw = new ArrayList<>();
        this.me = me;

        // Uses the same ad spacing as setList: an AdItem follows a post whenever the running count
        // n is a nonzero multiple of 3, and n only advances while ads are enabled.
        int n = 0;
        for (Post post : baseList) {
            itemsToDraw.add(post);
            if (showAds) {
                if (n != 0 && n % 3 == 0)
                    itemsToDraw.add(new AdItem()); // para colocar un item vacío, y saber ciertamente que ésa es la posición del ad cuando se esté dibujando
                n++;
            }
        }
    }

    public interface OnClickPost {
        void onClickViewComments(Post post, String postId, Integer position);

        void onClickViewLikes(String postId);

        void onClickOption(String userId, String postId, int position);

        void showUser(String userId);

        void deletePost(String postId);

        void onClickHeart(Post post, int position, CheckBox mHeart);

        void emptyList();
    }

    /**
     * An initially empty feed is redrawn in full, and if the first page is also empty the
     * listener's emptyList is called.
     */
    public void setList(ArrayList<Post> list) {
        if (this.baseList.isEmpty()) {
            notifyDataSetChanged();
            if (list.isEmpty())
                onClickPost.emptyList();
        }
        if (!list.isEmpty()) {
            // New rows start where itemsToDraw currently ends, so a single range insert covers
            // both the added posts and any ads.
            int posAdded = 0;
            int cantItemsAdded = 0;
            if (itemsToDraw.size() > 0)
                posAdded = itemsToDraw.size();

            int n = 0;
            // The ad counter resumes from the last existing post's index. With ads on, 4 posts
            // shown and 3 arriving, n starts at 3, so the first new post is followed by an AdItem;
            // cantItemsAdded ends at 4 rows, inserted at the old itemsToDraw size.
            if (baseList.size() > 0)
                n = baseList.size() - 1;
            baseList.addAll(list);
            for (Post post : list) {
                itemsToDraw.add(post);
                if (showAds) {
                    if (n != 0 && n % 3 == 0) {
                        itemsToDraw.add(new AdItem());
                        cantItemsAdded++;
                    }
                    n++;
                }
                cantItemsAdded++;
            }
            notifyItemRangeInserted(posAdded, cantItemsAdded);
        }
    }

    /**
     * The progress row sits at index itemsToDraw.size(), so isLoading is set before notifying;
     * otherwise getItemCount would not match the insertion or removal.
     */
    public void notifyLoading(boolean loading) {
        isLoading = loading;
        if (loading) notifyItemInserted(itemsToDraw.size());
        else notifyItemRemoved(itemsToDraw.size());
    }

    public void notifyRemovedPost(int pos) {
        // Ad and progress rows are ignored, and only a Post row is removed.
        if (getItemViewType(pos) != TYPE_POST)
            return;
        // The object removed from itemsToDraw is then removed from baseList by equality, so both
        // lists lose the same post.
        baseList.remove(itemsToDraw.remove(pos));
        notifyItemRemoved(pos);
    }

    public void setMe(User me) {
        this.me = me;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void refresh() {
        // Empties both lists without notifying the RecyclerView.
        itemsToDraw.clear();
        baseList.clear();
    }

    // endregion

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Any view type other than post or ad gets the progress layout.
        if (i == TYPE_POST) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_buzz_publication, viewGroup, false);
            return new PostHolder(view);
        } else if (i == TYPE_AD) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ad_card, viewGroup, false);
            return new AdHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_bar, viewGroup, false);
        return new ProgressHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first because the progress row's position has no entry in itemsToDraw.
        if (position == getItemCount() - 1 && isLoading)
            return TYPE_PROGRESS_BAR;
        if (itemsToDraw.get(position) instanceof AdItem)
            return TYPE_AD;
        return TYPE_POST;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Only post rows read their data from itemsToDraw.
        if (getItemViewType(i) == TYPE_POST) {
            ((PostHolder) viewHolder).onBind((Post) itemsToDraw.get(i));
        } else if (getItemViewType(i) == TYPE_AD)
            ((AdHolder) viewHolder).refreshAd();
        else
            ((ProgressHolder) viewHolder).onBind();
    }

    @Override
    public int getItemCount() {
        return isLoading ? itemsToDraw.size() + 1 : itemsToDraw.size();
    }

    public void notifyNewComment(String comment, Post post, int position) {
        // Edits the drawn Post in place and redraws its row; position must point at a Post row or
        // the cast fails.
        Post drawn = (Post) itemsToDraw.get(position);
        if (drawn.getLastComments() == null)
            drawn.setLastComments(new ArrayList<>());
        drawn.getLastComments()
                .add(new LastComment(comment, me.getUsername() == null ? me.getName() : me.getUsername()));
        notifyItemChanged(position);
    }

    public void startAgain() {
    }

    class PostHolder extends ViewHolder {
        private ImageView ivProfile;
        private View mState;
        private TextView tvName;
        private TextView tvLocation;
        private ViewPager viewPager;
        private TextView tvPublication;
        private TextView tvLikedBy;
        private ImageView mComment;
        private CheckBox mHeart;
        private TextView tvNComments;
        private TextView tvLastComment;
        private ImageView mOption;
        private ImageView mDelete;

        public PostHolder(@NonNull View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            ivProfile.setClipToOutline(true);
            mState = itemView.findViewById(R.id.mState);
            tvName = itemView.findViewById(R.id.tvName);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            viewPager = itemView.findViewById(R.id.viewPager);
            tvPublication = itemView.findViewById(R.id.tvPublication);
            tvLikedBy = itemView.findViewById(R.id.tvLikedBy);
            mComment = itemView.findViewById(R.id.mComment);
            mHeart = itemView.findViewById(R.id.mHeart);
            tvNComments = itemView.findViewById(R.id.tvNComments);
            tvLastComment = itemView.findViewById(R.id.tvLastComment);
            mOption = itemView.findViewById(R.id.mOption);
            mDelete = itemView.findViewById(R.id.mDelete);
        }

        public void onBind(Post post) {
            // Listeners are reset on every bind because holders are recycled, and the position is
            // read at click time so it reflects later inserts and removals.
            ivProfile.setOnClickListener(v -> onClickPost.showUser(String.valueOf(post.getCreatorUser().getId())));
            User.setStatus(mState, post.getCreatorUser().isLive());
            tvNComments.setOnClickListener(v -> onClickPost.onClickViewComments(post, post.getId().toString(), getAdapterPosition()));
            mComment.setOnClickListener(v -> onClickPost.onClickViewComments(post, post.getId().toString(), getAdapterPosition()));
            mHeart.setOnClickListener(v -> onClickPost.onClickHeart(post, getAdapterPosition(), mHeart));

            // Own posts show the delete icon and hide the options icon, while other users' posts
            // get the reverse; both visibilities are set on each bind for recycled holders.
            if (post.getCreatorUser().getId().equals(me.getId())) {
                mDelete.setVisibility(View.VISIBLE);
                mOption.setVisibility(View.GONE);

                mDelete.setOnClickListener(v -> onClickPost.deletePost(String.valueOf(post.getId())));
            } else {
                mDelete.setVisibility(View.GONE);
                mOption.setVisibility(View.VISIBLE);

                mOption.setOnClickListener(v -> {
                    Log.d("RECEIVING_USER_ID", post.getCreatorUser().getName() + " id: " + post.getCreatorUser().getId().toString());
                    onClickPost.onClickOption(String.valueOf(post.getCreatorUser().getId()), post.getId().toString(), getAdapterPosition());
                });
            }

            MyGlide.setProfileImage(ivProfile.getContext(), ivProfile, post.getCreatorUser().getProfilePicture());

            if (post.getCreatorUser().getUsername() == null || post.getCreatorUser().getUsername().isEmpty()) {
                tvName.setVisibility(View.INVISIBLE);
            } else {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(post.getCreatorUser().getUsername());
            }

            String distance = post.getCreatorUser().getDistance(me.getLatitude(), me.getLongitude());
            // Hides the distance when it is null or when the post is the user's own; otherwise it
            // is shown with a " miles away" suffix.
            if (distance == null || post.getCreatorUser().getId().equals(me.getId()))
                tvLocation.setVisibility(View.GONE);
            else {
                tvLocation.setVisibility(View.VISIBLE);
                tvLocation.setText(distance + " miles away");
            }

            mHeart.setChecked(post.isLiked());

            setImages(post.getImg1(), post.getImg2(), post.getImg3(), post.getImg4(), post.getImg5(), post.getImg6());

            setDescription(post);

            setLikes(post);

            setComments(post);
        }

        /**
         * Always adds img1, then adds later images in order until the first null or empty one, so
         * img2 "a", img3 empty and img4 "b" give [img1, "a"].
         */
        private void setImages(String img1, String img2, String img3, String img4, String img5, String img6) {
            ArrayList<String> data = new ArrayList<>();
            data.add(img1);
            if (img2 != null && !img2.isEmpty()) {
                data.add(img2);
                if (img3 != null && !img3.isEmpty()) {
                    data.add(img3);
                    if (img4 != null && !img4.isEmpty()) {
                        data.add(img4);
                        if (img5 != null && !img5.isEmpty()) {
                            data.add(img5);
                            if (img6 != null && !img6.isEmpty()) {
                                data.add(img6);
                            }
                        }
                    }
                }
            }

            // Sets a new AdapterImage on each bind, so the pager does not keep the previous post's
            // images.
            viewPager.setAdapter(new AdapterImage(data, false));

        }

        private void setDescription(Post post) {
            String name = "";
            if (post.getCreatorUser().getUsername() != null)
                name = post.getCreatorUser().getUsername();
            // A null username gives an empty name, so the text starts with a space before the
            // description.
            String text = name + " " + post.getDescription();
            tvPublication.setText(text);
            UtilText.passToBold(tvPublication, name);
        }

        private void setComments(Post post) {
            int size = 0;
            if (post.getLastComments() != null)
                size = post.getLastComments().size();
            LastComment cComment = null;

            // No comments hides both views, and one comment hides only the count; more than one
            // shows "View all N comments" above the latest comment.
            if (size == 0) {
                tvNComments.setVisibility(View.GONE);
                tvLastComment.setVisibility(View.GONE);
            } else {
                if (size == 1)
                    tvNComments.setVisibility(View.GONE);
                else {
                    tvNComments.setText("View all " + size + " comments");
                    tvNComments.setVisibility(View.VISIBLE);
                }

                // Leaves cComment at the last entry, which is the one shown.
                for (int i = 0; i < post.getLastComments().size(); i++) {
                    cComment = post.getLastComments().get(i);
                }
                String name = "";
                if (cComment != null && cComment.getUser() != null && cComment.getUser().getUsername() != null)
                    name = cComment.getUser().getUsername();
                String text = name + " " + cComment.getDescription();
                tvLastComment.setText(text);
                UtilText.passToBold(tvLastComment, name);
                tvLastComment.setVisibility(View.VISIBLE);
            }
        }

        private void setLikes(Post post) {
            int cantLikes = post.getLikesQty();
            if (cantLikes == 0)
                tvLikedBy.setVisibility(View.INVISIBLE);
            else {
                tvLikedBy.setVisibility(View.VISIBLE);
                // With 3 likes and last liker "ana", the text becomes " Liked by ana and 2 others"
                // with remain "2 others"; a single like gives "Liked by ana", and remain stays
                // null.
                String lastLiked = post.getLastUserLike().getUsername();
                String result = "Liked by " + lastLiked;
                String remain = null;
                if (cantLikes > 1) {
                    int n = cantLikes - 1;
                    remain = String.valueOf(n) + " others";
                    result = " " + result + " and " + n + " others";
                }
                tvLikedBy.setText(result);
                passToBold_clickable(tvLikedBy, lastLiked, remain, post);
            }
        }

        /**
         * Builds spans over the text already set by setLikes: the liker's name opens that user
         * and, when present, the "N others" part opens the like list.
         */
        public void passToBold_clickable(TextView tvContenido, String userName, String nOtherUsers, Post post) {
            String text = tvContenido.getText().toString();
            SpannableString spanString = new SpannableString(tvContenido.getText().toString());

            //Este es para mostrar la info del usuario
            initSpan(spanString, text, userName, tvContenido.getResources().getColor(R.color.colorBlack), onClickPost, post.getLastUserLike().getId(), null);
            //Este es para mostrar a los likes de la publicación
            if (nOtherUsers != null)
                initSpan(spanString, text, nOtherUsers, tvContenido.getResources().getColor(R.color.colorBlack), onClickPost, null, String.valueOf(post.getId()));

            tvContenido.setText(spanString);
            tvContenido.setClickable(true);
            // LinkMovementMethod is needed for taps to reach the ClickableSpan objects.
            tvContenido.setMovementMethod(LinkMovementMethod.getInstance());
        }

        private void initSpan(SpannableString spanString, String text, String word, int color, OnClickPost onClickPost, Integer userId, String postId) {
            // A span made with no postId opens the user's profile, while one with a postId opens
            // the post's likes instead.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (postId == null || postId.isEmpty()) {
                        onClickPost.showUser(String.valueOf(userId));
                        Log.d("CLICK", "YA FUNCIONA :)");
                    } else
                        onClickPost.onClickViewLikes(postId);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(color);
                }
            };

            // Both the bold style and the click span cover the first occurrence of word in text.
            if (word != null) {
                spanString.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(word), text.indexOf(word) + String.valueOf(word).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(clickableSpan, text.indexOf(word), text.indexOf(word) + String.valueOf(word).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Common base, so onCreateViewHolder can return any of the three holder kinds.
     */
    abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    // region ViewHolder

    public static class AdHolder extends ViewHolder {
        private FrameLayout primaryView;
        private ProgressBar mLoadingAd;

        public AdHolder(@NonNull View itemView) {
            super(itemView);
            primaryView = itemView.findViewById(R.id.primaryView);
            mLoadingAd = itemView.findViewById(R.id.mLoadingAd);
        }

        public void refreshAd() {
        }
    }

    class ProgressHolder extends ViewHolder {

        private ProgressBar progressBar;

        public ProgressHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        public void onBind() {
        }
    }

}
