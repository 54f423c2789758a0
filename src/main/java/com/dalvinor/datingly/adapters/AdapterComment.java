/*
 * Backs a RecyclerView of comments, each showing the author's picture, name and text, with a
 * progress row at the end while a page loads. Pages are appended at the bottom by setList.
 * newComment puts a single comment at the top and keeps the list at most ten long by dropping the
 * bottom one, and removeLastAddedItem takes the top item out again. Profile taps and an empty
 * first page are reported to the OnClickUser host.
 */
package com.dalvinor.datingly.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.LastComment;
import com.dalvinor.datingly.utils.MyGlide;

import java.util.ArrayList;

public class AdapterComment extends RecyclerView.Adapter<AdapterComment.ViewHolder> {

    private ArrayList<LastComment> list;
    private Context context;
    private OnClickUser onClickUser;
    private boolean isLoading = false;

    private static final Integer TYPE_COMMENT = 0;
    private static final Integer TYPE_PROGRESS_BAR = 1;
    private final int MAX_COMMENTS_FOR_PAGE = 10;

    public AdapterComment(ArrayList<LastComment> list, Context context, OnClickUser onClickUser) {
        this.list = list;
        this.context = context;
        this.onClickUser = onClickUser;
    }

    /**
     * Swaps in an empty list without notifying the RecyclerView, so the caller must refresh it;
     * the previous list object is left as it was.
     */
    public void newInstance(){
        this.list = new ArrayList<>();
    }

    public void newComment(LastComment lastComment){
        // The first comment triggers a full redraw instead of an item insertion.
        if (this.list.isEmpty()){
            this.list.add(lastComment);
            notifyDataSetChanged();
        }else{
            // With 10 comments, item 9 is removed and announced, then the new one enters at 0,
            // leaving 10.
            if (this.list.size() >= MAX_COMMENTS_FOR_PAGE){
                this.list.remove(this.list.size()-1);
                notifyItemRemoved(this.list.size());
            }
            this.list.add(0, lastComment);
            notifyItemInserted(0);
        }
    }

    /**
     * Removes the top item, which is where newComment places a comment.
     */
    public void removeLastAddedItem(){
        if (!this.list.isEmpty()){
            this.list.remove(0);
            notifyItemRemoved(0);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * The flag changes first so getItemCount matches the notification; the progress row sits at
     * position list.size().
     */
    public void notifyLoading(boolean loading) {
        this.isLoading = loading;
        if (isLoading){
            notifyItemInserted(list.size());
        }else{
            notifyItemRemoved(list.size());
        }
    }

    /**
     * Appends a page at the bottom, announcing the range from the old size; an empty page calls
     * emptyList only when nothing is shown.
     */
    public void setList(ArrayList<LastComment> list){
        if (!list.isEmpty()){
            this.list.addAll(list);
            if (this.list.size() == 0){
                notifyDataSetChanged();
            }else{
                notifyItemRangeInserted(Math.max(this.list.size()-list.size(), 0), list.size());
            }
        }else{
            if (this.list.isEmpty()){
                onClickUser.emptyList();
            }
        }
    }

    public interface OnClickUser{
        void onClickUser(String id);
        void emptyList();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // TYPE_PROGRESS_BAR is an Integer, so equals boxes the int view type and compares values.
        if (TYPE_PROGRESS_BAR.equals(viewType)){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
            return new ProgressHolder(view);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_message, parent, false);
            return new CommentHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While loading, the last slot is the progress row and has no comment behind it.
        if (position == getItemCount()-1 && isLoading){
            return TYPE_PROGRESS_BAR;
        }
        return TYPE_COMMENT;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_COMMENT){
            ((CommentHolder) holder).onBind(list.get(position));
        }else{
            ((ProgressHolder) holder).onBind();
        }
    }

    @Override
    public int getItemCount() {
        return (isLoading ? list.size() + 1 : list.size());
    }

    static abstract class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class CommentHolder extends ViewHolder{
        private ImageView ivProfile;
        private TextView tvName;
        private TextView tvText;

        public CommentHolder(@NonNull View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvName = itemView.findViewById(R.id.tvName);
            tvText = itemView.findViewById(R.id.tvText);
        }

        public void onBind(LastComment lastComment){
            MyGlide.setProfileImage(ivProfile.getContext(), ivProfile, lastComment.getUser().getProfilePicture());
            tvName.setText(lastComment.getUser().getUsername());
            tvText.setText(lastComment.getDescription());
            // Tapping the picture passes the author's id as a string to the host.
            ivProfile.setOnClickListener(v -> {
                onClickUser.onClickUser(String.valueOf(lastComment.getUser().getId()));
            });
        }
    }

    class ProgressHolder extends ViewHolder{

        public ProgressHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void onBind(){

        }
    }

}
