/*
 * Represents one entry within a course, with title, url, thumbnail and description, plus per-user
 * state: watched and completed flags, a current progress value and a percentage. It parcels eleven
 * fields in a fixed order so it can be passed between Android components, and the Parcel
 * constructor must read them in exactly the order writeToParcel writes them.
 */
package af.hamzayusuf.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseItem implements Parcelable {
  private String courseItemId, title, thumbnail, url, description;
  private long currentProgress, regDate;
  /**
   * order and percentage are stored exactly as given, with no range check in this class.
   */
  private int order, percentage;
  private boolean isWatched, isCompleted;


  public CourseItem() {
  }

  /**
   * Reads in writer order: order sits between thumbnail and url, and regDate comes straight after
   * description, ahead of the two flags.
   */
  protected CourseItem(Parcel in) {
    courseItemId = in.readString();
    title = in.readString();
    thumbnail = in.readString();
    order = in.readInt();
    url = in.readString();
    description=in.readString();
    regDate=in.readLong();
    isWatched = in.readByte() != 0;
    isCompleted = in.readByte() != 0;
    currentProgress = in.readLong();
    percentage = in.readInt();
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getCourseItemId() {
    return courseItemId;
  }

  public void setCourseItemId(String courseItemId) {
    this.courseItemId = courseItemId;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public long getRegDate() {
    return regDate;
  }

  public void setRegDate(long regDate) {
    this.regDate = regDate;
  }

  public boolean isWatched() {
    return isWatched;
  }

  public void setWatched(boolean watched) {
    isWatched = watched;
  }

  public boolean isCompleted() {
    return isCompleted;
  }

  public void setCompleted(boolean completed) {
    isCompleted = completed;
  }

  public long getCurrentProgress() {
    return currentProgress;
  }

  public void setCurrentProgress(long currentProgress) {
    this.currentProgress = currentProgress;
  }

  public int getPercentage() {
    return percentage;
  }

  public void setPercentage(int percentage) {
    this.percentage = percentage;
  }

  /**
   * Android calls createFromParcel to rebuild an item and newArray to size a typed array of nulls.
   */
  public static final Creator<CourseItem> CREATOR = new Creator<CourseItem>() {
    @Override
    public CourseItem createFromParcel(Parcel in) {
      return new CourseItem(in);
    }

    @Override
    public CourseItem[] newArray(int size) {
      return new CourseItem[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Booleans go out as single bytes, 1 or 0, to match the nonzero test on read; flags is ignored
   * and null strings survive the round trip as null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(courseItemId);
    dest.writeString(title);
    dest.writeString(thumbnail);
    dest.writeInt(order);
    dest.writeString(url);
    dest.writeString(description);
    dest.writeLong(regDate);
    dest.writeByte((byte) (isWatched ? 1 : 0));
    dest.writeByte((byte) (isCompleted ? 1 : 0));
    dest.writeLong(currentProgress);
    dest.writeInt(percentage);
  }
}
