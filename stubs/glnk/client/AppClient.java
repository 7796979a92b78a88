/*
 * Stand-in for the camera P2P SDK's (glnk.*) application base class, which no registry serves. The stand-in SDK
 * needs no native library and no set-up, so it adds nothing to Application.
 */
package glnk.client;

import android.app.Application;

public class AppClient extends Application {
}
