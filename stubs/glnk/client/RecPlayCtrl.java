/* Stand-in for the camera P2P SDK's (glnk.*) playback control codes, which no registry serves. */
package glnk.client;

public class RecPlayCtrl {
	public static final int Play_Ctrl_SeekTo = 5;
}
