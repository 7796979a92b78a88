/* Stand-in for the ShareSDK third-party sign-in sample (share.login), which no registry serves: a signed-in user's profile. */
package share.login;

/** Sign-in never completes here, so no profile is ever filled in. */
public class UserInfo {
	private String userIcon;
	private String userName;
	private Gender userGender;

	public enum Gender {
		MALE, FEMALE
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public Gender getUserGender() {
		return userGender;
	}
}
