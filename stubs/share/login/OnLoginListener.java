/* Stand-in for the ShareSDK third-party sign-in sample (share.login), which no registry serves: the sign-in result listener. */
package share.login;

import java.util.HashMap;

public interface OnLoginListener {
	boolean onLogin(String platform, HashMap<String, Object> res);

	boolean onRegister(UserInfo info);
}
