package unnamed;

/** Where the recorder finds the current user: the same object as ApiClient.USER_INFO. */
public final class UserManager {

    public static final ApiClient.UserInfo USER_INFO = ApiClient.USER_INFO;

    private UserManager() {
    }
}
