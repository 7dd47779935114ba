package unnamed;

/** The app's client of the account server. */
public final class ApiClient {

    /** The one user of the app; nobody is logged in while getUserId() < 0. */
    public static final UserInfo USER_INFO = new UserInfo();

    private ApiClient() {
    }

    public static class UserInfo {
        private long userId = -1;

        public long getUserId() {
            return userId;
        }

        /** Suffix of the user's own folders: nothing while nobody is logged in. */
        public String getFolderSuffix() {
            return userId > 0 ? "_" + userId : "";
        }
    }
}
