/*
 * Holds an author's name and profile string and lets them travel between Android components as a
 * Parcelable; the Parcel constructor and writeToParcel must handle the two strings in the same
 * order.
 */
package af.hamzayusuf.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorItem implements Parcelable {
  private String authorName;
  private String authorProfile;

  public AuthorItem() {
  }

  public AuthorItem(String authorName, String authorProfile) {
    this.authorName = authorName;
    this.authorProfile = authorProfile;
  }

  /**
   * Reads name then profile, exactly as writeToParcel writes them; swapping either side would
   * silently swap the two values.
   */
  protected AuthorItem(Parcel in) {
    authorName = in.readString();
    authorProfile = in.readString();
  }

  public String getAuthorName() {
    return authorName;
  }

  public void setAuthorName(String authorName) {
    this.authorName = authorName;
  }

  public String getAuthorProfile() {
    return authorProfile;
  }

  public void setAuthorProfile(String authorProfile) {
    this.authorProfile = authorProfile;
  }

  public static final Creator<AuthorItem> CREATOR = new Creator<AuthorItem>() {
    @Override
    public AuthorItem createFromParcel(Parcel in) {
      return new AuthorItem(in);
    }

    @Override
    public AuthorItem[] newArray(int size) {
      return new AuthorItem[size];
    }
  };

  /**
   * Gives the name alone, so any view that renders the object as text shows just the author; it
   * returns null while no name is set.
   */
  @Override
  public String toString() {
    return getAuthorName();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(authorName);
    dest.writeString(authorProfile);
  }
}
