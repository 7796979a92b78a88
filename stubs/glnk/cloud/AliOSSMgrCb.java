/* Stand-in for the camera P2P SDK's (glnk.*) cloud file list callback, which no registry serves. */
package glnk.cloud;

public class AliOSSMgrCb {

	public void onFileListResp(int status, int count, String description) {
	}

	public void onFileListItem(String fileName, int index) {
	}
}
