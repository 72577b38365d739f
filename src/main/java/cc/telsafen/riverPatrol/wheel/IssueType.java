/*
 * A Parcelable issue-type node with an id, a name and child nodes of the same type, so a whole
 * tree can be passed in one Parcel.
 */
package cc.telsafen.riverPatrol.wheel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 问题类型，children 为下一级类型
 */
public class IssueType implements Parcelable {

    private int id;
    private String name;
    private List<IssueType> children;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<IssueType> getChildren() {
        return children;
    }

    /**
     * Fields are read in the same order that writeToParcel writes them, and the children are
     * rebuilt recursively through CREATOR.
     */
    protected IssueType(Parcel in) {
        id = in.readInt();
        name = in.readString();
        children = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // writeTypedList writes each child through its own writeToParcel, so the tree is nested to
        // any depth.
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IssueType> CREATOR = new Creator<IssueType>() {
        @Override
        public IssueType createFromParcel(Parcel in) {
            return new IssueType(in);
        }

        @Override
        public IssueType[] newArray(int size) {
            return new IssueType[size];
        }
    };
}
