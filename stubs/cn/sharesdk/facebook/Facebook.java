/* Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the Facebook platform's name. */
package cn.sharesdk.facebook;

public class Facebook {
	public static final String NAME = "Facebook";
}
