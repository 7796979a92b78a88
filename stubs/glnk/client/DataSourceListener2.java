/*
 * Stand-in for the camera P2P SDK's (glnk.*) channel listener, which no registry serves: every callback is a
 * no-op that the app's subclasses override. GlnkChannel calls them on the main thread.
 */
package glnk.client;

public class DataSourceListener2 {

	public void onConnecting() {
	}

	public void onConnected(int mode, String ip, int port) {
	}

	public void onModeChanged(int mode, String ip, int port) {
	}

	public void onReConnecting() {
	}

	public void onDisconnected(int errcode) {
	}

	public void onAuthorized(int result) {
	}

	public void onPermision(int permission) {
	}

	public void onDataRate(int bytesPerSecond) {
	}

	public void onIOCtrl(int type, byte[] data) {
	}

	public void onIOCtrlByManu(byte[] data) {
	}

	public void onRemoteFileSearchResp(int result, int count) {
	}

	public void onRemoteFileSearchItem(String name, int recordType, int startYear, int startMonth, int startDay,
			int startHour, int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay,
			int endHour, int endMinute, int endSecond, int endMs) {
	}

	public void onRemoteFileSearchResp2(int result, int count) {
	}

	protected void onRemoteFileSearchItem2(int recordType, int startYear, int startMonth, int startDay,
			int startHour, int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay,
			int endHour, int endMinute, int endSecond, int endMs) {
	}

	protected void onDevRecVersion(int version, int reserve) {
	}

	protected void onDownloadResp(int result, int length) {
	}

	protected void onDownloadData(byte[] data) {
	}

	protected void onDownloadEOF(int length) {
	}
}
