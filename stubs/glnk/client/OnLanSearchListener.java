/* Stand-in for the camera P2P SDK's (glnk.*) LAN search listener, which no registry serves. */
package glnk.client;

public interface OnLanSearchListener {
	void onSearched(String gid, String attr);

	void onSearched2(String gid, String ip);

	void onSearchFinish();
}
