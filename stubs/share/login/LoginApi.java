/* Stand-in for the ShareSDK third-party sign-in sample (share.login), which no registry serves: sign-in with a platform. */
package share.login;

import android.content.Context;
import android.util.Log;

/** No third-party platform is reachable here: login() never completes and calls no listener. */
public class LoginApi {
	private String platform;
	private OnLoginListener loginListener;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setOnLoginListener(OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void login(Context context) {
		Log.w("LoginApi", "sign-in with " + platform + " is not available");
	}
}
