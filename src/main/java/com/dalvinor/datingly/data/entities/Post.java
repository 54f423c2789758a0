/*
 * Carries a post's author, text, up to six image URLs, its like flag and count, the last user who
 * liked it and its latest comments, filled by Gson from the server's JSON names. It can pass
 * between screens as a Parcelable. Because writeToParcel and the Parcel constructor must agree
 * field for field, a field added to one needs the same place in the other. setLiked keeps the like
 * flag and the count in step on the client.
 */
package com.dalvinor.datingly.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Buzz post built by Gson. Images are shown up to the first empty img_n. The Parcel constructor
 * reads fields in the order writeToParcel writes them.
 */
public class Post implements Parcelable {

    /**
     * Nullable, which is why it is parcelled behind a presence byte rather than as a bare int.
     */
    private Integer id;
    @SerializedName("creator_user")
    private CreatorUser creatorUser;
    private String description;
    @SerializedName("img_1")
    private String img1;
    @SerializedName("img_2")
    private String img2;
    @SerializedName("img_3")
    private String img3;
    @SerializedName("img_4")
    private String img4;
    @SerializedName("img_5")
    private String img5;
    @SerializedName("img_6")
    private String img6;
    @SerializedName("is_liked")
    private boolean liked;
    @SerializedName("likes_qty")
    private int likesQty;
    @SerializedName("last_user_like")
    private LastUserLike lastUserLike;
    @SerializedName("last_comments")
    private List<LastComment> lastComments;

    /**
     * Reads in exactly the order writeToParcel writes; any difference in order shifts every later
     * field.
     */
    protected Post(Parcel in) {
        // A 0 byte means the id was null and no int follows, so the next value read is the
        // creator.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        // The class loader of CreatorUser is passed so its CREATOR can be found when the object is
        // rebuilt.
        creatorUser = in.readParcelable(CreatorUser.class.getClassLoader());
        description = in.readString();
        img1 = in.readString();
        img2 = in.readString();
        img3 = in.readString();
        img4 = in.readString();
        img5 = in.readString();
        img6 = in.readString();
        // The flag travels as a byte, where any nonzero value reads as true.
        liked = in.readByte() != 0;
        likesQty = in.readInt();
        lastUserLike = in.readParcelable(LastUserLike.class.getClassLoader());
        // writeTypedList of a null list writes a negative count, and createTypedArrayList then
        // gives back null, so a null list survives the round trip.
        lastComments = in.createTypedArrayList(LastComment.CREATOR);
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public CreatorUser getCreatorUser() {
        return creatorUser;
    }

    public String getDescription() {
        return description;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public String getImg3() {
        return img3;
    }

    public String getImg4() {
        return img4;
    }

    public String getImg5() {
        return img5;
    }

    public String getImg6() {
        return img6;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * A change of state also moves likesQty by one, as the server does for a like or an unlike.
     */
    public void setLiked(boolean liked) {
        // Only a real change moves the count. With liked false and likesQty 10, setLiked(true)
        // gives 11, and a second setLiked(true) leaves 11.
        if (this.liked != liked) {
            likesQty += liked ? 1 : -1;
        }
        this.liked = liked;
    }

    public int getLikesQty() {
        return likesQty;
    }

    public LastUserLike getLastUserLike() {
        return lastUserLike;
    }

    public void setLastUserLike(LastUserLike lastUserLike) {
        this.lastUserLike = lastUserLike;
    }

    public List<LastComment> getLastComments() {
        return lastComments;
    }

    public void setLastComments(List<LastComment> lastComments) {
        this.lastComments = lastComments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The mirror of the constructor's presence byte: 0 alone for null, or 1 followed by the
        // int.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeParcelable(creatorUser, flags);
        dest.writeString(description);
        dest.writeString(img1);
        dest.writeString(img2);
        dest.writeString(img3);
        dest.writeString(img4);
        dest.writeString(img5);
        dest.writeString(img6);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeInt(likesQty);
        dest.writeParcelable(lastUserLike, flags);
        dest.writeTypedList(lastComments);
    }
}
