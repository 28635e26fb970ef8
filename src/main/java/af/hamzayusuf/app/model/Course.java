/*
 * Carries one course's descriptive data together with the user's state for it (progress flag,
 * accomplished flag and date, last item reached, last progress, certificate path) as a mutable
 * bean. It is Parcelable so a whole course can be passed between Android components: writeToParcel
 * flattens seventeen fields in a fixed sequence and the Parcel constructor reads them back in that
 * same sequence, so a new field has to be added at matching positions in both.
 */
package af.hamzayusuf.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Course implements Parcelable {
  private String courseId, category, authorProfile, authorName, subject, description, thumbnail, lastCourseItemId, certificatePath;
  /**
   * These longs default to 0 when never set, including after the no-argument constructor, so 0 is
   * what a reader sees for an unset date or progress.
   */
  private long regDate, lastProgress, accomplishedDate, progressDate;
  private boolean isAccomplished, isProgress;
  private int courseItemCount, type;


  public Course() {
  }

  /**
   * The order here must mirror writeToParcel field for field; regDate, for example, is read after
   * lastProgress rather than beside the other header fields, because that is where the writer puts
   * it.
   */
  protected Course(Parcel in) {
    courseId = in.readString();
    category = in.readString();
    authorProfile = in.readString();
    authorName = in.readString();
    subject = in.readString();
    description = in.readString();
    thumbnail = in.readString();
    courseItemCount = in.readInt();
    // Booleans travel as one byte each, 1 for true and 0 for false; any nonzero byte reads back as
    // true.
    isAccomplished = in.readByte() != 0;
    isProgress = in.readByte() != 0;
    lastCourseItemId = in.readString();
    lastProgress = in.readLong();
    regDate = in.readLong();
    certificatePath = in.readString();
    accomplishedDate = in.readLong();
    progressDate = in.readLong();
    type = in.readInt();
  }

  public String getCourseId() {
    return courseId;
  }

  public void setCourseId(String courseId) {
    this.courseId = courseId;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getAuthorProfile() {
    return authorProfile;
  }

  public void setAuthorProfile(String authorProfile) {
    this.authorProfile = authorProfile;
  }

  public String getAuthorName() {
    return authorName;
  }

  public void setAuthorName(String authorName) {
    this.authorName = authorName;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  public long getRegDate() {
    return regDate;
  }

  public void setRegDate(long regDate) {
    this.regDate = regDate;
  }

  public int getCourseItemCount() {
    return courseItemCount;
  }

  public void setCourseItemCount(int courseItemCount) {
    this.courseItemCount = courseItemCount;
  }

  public boolean isAccomplished() {
    return isAccomplished;
  }

  public void setAccomplished(boolean accomplished) {
    isAccomplished = accomplished;
  }

  public boolean isProgress() {
    return isProgress;
  }

  public void setProgress(boolean progress) {
    isProgress = progress;
  }

  public String getLastCourseItemId() {
    return lastCourseItemId;
  }

  public void setLastCourseItemId(String lastCourseItemId) {
    this.lastCourseItemId = lastCourseItemId;
  }

  public long getLastProgress() {
    return lastProgress;
  }

  public void setLastProgress(long lastProgress) {
    this.lastProgress = lastProgress;
  }

  public String getCertificatePath() {
    return certificatePath;
  }

  public void setCertificatePath(String certificatePath) {
    this.certificatePath = certificatePath;
  }

  public long getAccomplishedDate() {
    return accomplishedDate;
  }

  public void setAccomplishedDate(long accomplishedDate) {
    this.accomplishedDate = accomplishedDate;
  }

  /**
   * Used by Android to rebuild Course objects from a Parcel; newArray returns an array of the
   * requested size whose slots are all null.
   */
  public static final Creator<Course> CREATOR = new Creator<Course>() {
    @Override
    public Course createFromParcel(Parcel in) {
      return new Course(in);
    }

    @Override
    public Course[] newArray(int size) {
      return new Course[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * flags is not consulted: every field is written unconditionally, and a null string is written
   * as null and comes back as null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(courseId);
    dest.writeString(category);
    dest.writeString(authorProfile);
    dest.writeString(authorName);
    dest.writeString(subject);
    dest.writeString(description);
    dest.writeString(thumbnail);
    dest.writeInt(courseItemCount);
    dest.writeByte((byte) (isAccomplished ? 1 : 0));
    dest.writeByte((byte) (isProgress ? 1 : 0));
    dest.writeString(lastCourseItemId);
    dest.writeLong(lastProgress);
    dest.writeLong(regDate);
    dest.writeString(certificatePath);
    dest.writeLong(accomplishedDate);
    dest.writeLong(progressDate);
    dest.writeInt(type);
  }


  /**
   * progressDate and type still take part in the parcel, in its last two slots, even though their
   * accessors sit below writeToParcel.
   */
  public long getProgressDate() {
    return progressDate;
  }

  public void setProgressDate(long progressDate) {
    this.progressDate = progressDate;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }
}
