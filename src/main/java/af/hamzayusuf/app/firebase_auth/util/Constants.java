/*
 * String names for a users collection and two of its fields.
 */
package af.hamzayusuf.app.firebase_auth.util;

public class Constants {
    public interface COLLECTION_USERS {
        String COLLECTION_NAME = "users";
        String FIELD_FULL_NAME = "fullName";
        String FIELD_REG_DATE = "regDate";
    }
}
