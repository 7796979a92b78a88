/* Stand-in for the camera P2P SDK's (glnk.*) cloud file download callback, which no registry serves. */
package glnk.cloud;

public class AliOSSSourceCB {

	public void onFileLength(int length) {
	}

	public void onFileData(byte[] data) {
	}

	public void onEnds(int length) {
	}
}
