/* Stand-in for the camera P2P SDK's (glnk.*) LAN searcher type, which no registry serves; the app never makes one. */
package glnk.client;

public class LanSearcher {
	public void stop() {
	}
}
