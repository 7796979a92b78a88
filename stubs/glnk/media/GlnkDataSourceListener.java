/* Stand-in for the camera P2P SDK's (glnk.*) data source listener, which no registry serves. */
package glnk.media;

public interface GlnkDataSourceListener {
	void onConnecting();

	void onConnected(int mode, String ip, int port);

	void onModeChanged(int mode, String ip, int port);

	void onReConnecting();

	void onDisconnected(int errcode);

	void onAuthorized(int result);

	void onPermision(int permission);

	void onDataRate(int bytesPerSecond);

	void onIOCtrl(int type, byte[] data);

	void onIOCtrlByManu(byte[] data);

	void onRemoteFileResp(int version, int result, int arg);

	void onRemoteFileEOF();

	void onEndOfFileCtrl(int ctrl);

	void onLocalFileOpenResp(int result, int durationMs);

	void onLocalFilePlayingStamp(int ms);

	void onLocalFileEOF();

	void onOpenVideoProcess(int progress);

	void onVideoFrameRate(int rate);

	void onAppVideoFrameRate(int rate);

	void onTalkingResp(int result);
}
