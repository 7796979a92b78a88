/*
 * Stand-in for the camera behind the camera P2P SDK (glnk.*), which no registry serves: answers the requests an
 * app sends with GlnkChannel.sendData(type, payload) from the StandInCamera's state, as a list of {type, payload}
 * replies. Payloads are little-endian packed records.
 */
package glnk.client;

import java.util.ArrayList;
import java.util.List;

class StandInRequests {

	static List<Object[]> answer(StandInCamera c, int type, byte[] data) {
		List<Object[]> out = new ArrayList<Object[]>();
		switch (type) {
		case 1237: // capabilities
			out.add(new Object[] { 1238, c.capabilities.getBytes() });
			break;
		default:
			c.event("request " + type + " " + data.length);
		}
		return out;
	}
}
