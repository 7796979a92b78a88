// Stand-in for IEsptouchResult of the EspTouch smart-config library as copied into the app (package esptouch),
// which no registry serves: the outcome of one EsptouchTask.
package esptouch;

public interface IEsptouchResult {

	/** Whether a device took the Wi-Fi settings. */
	boolean isSuc();

	/** The id of the device that took them (null when none did). */
	String getBssid();
}
