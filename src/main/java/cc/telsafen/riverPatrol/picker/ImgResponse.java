/*
 * Holds the server's description of an uploaded image: id, name, url and size. It is Parcelable so
 * it can travel in Intents and Bundles, and only the id has a getter.
 */
package cc.telsafen.riverPatrol.picker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片上传后服务器返回的图片信息
 */
public class ImgResponse implements Parcelable {

    private long id;
    private String name;
    private String url;
    private long size;

    public long getId() {
        return id;
    }

    /**
     * The read order must match writeToParcel exactly (id, name, url, size); changing one side
     * requires the same change in the other.
     */
    protected ImgResponse(Parcel in) {
        id = in.readLong();
        name = in.readString();
        url = in.readString();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ImgResponse> CREATOR = new Creator<ImgResponse>() {
        @Override
        public ImgResponse createFromParcel(Parcel in) {
            return new ImgResponse(in);
        }

        @Override
        public ImgResponse[] newArray(int size) {
            return new ImgResponse[size];
        }
    };
}
