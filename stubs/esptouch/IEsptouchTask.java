// Stand-in for IEsptouchTask of the EspTouch smart-config library as copied into the app (package esptouch),
// which no registry serves.
package esptouch;

public interface IEsptouchTask {

	/** Sends the Wi-Fi settings until a device takes them or the time is up; blocks. */
	IEsptouchResult executeForResult();

	/** Stops a running executeForResult, which then returns a failed result. */
	void interrupt();
}
