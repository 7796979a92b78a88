/*
 * Stand-in for the camera P2P SDK's (glnk.*) cloud file download, which no registry serves: sends the file a
 * StandInCamera holds in cloudFiles under the object key (onFileLength, onFileData, onEnds on the main thread),
 * or onFileLength(-1) and onEnds(-1) when there is none.
 */
package glnk.cloud;

import glnk.client.StandInCamera;

public class AliOSSSource {

	private final AliOSSSourceCB cb;
	private String gid;
	private String objectKey;
	private volatile int run;

	public AliOSSSource(AliOSSSourceCB cb) {
		this.cb = cb;
	}

	public void setMetaData(String companyId, String gid, String objectKey, boolean flag) {
		this.gid = gid;
		this.objectKey = objectKey;
	}

	public void start() {
		final int s = ++run;
		StandInCamera c = StandInCamera.get(gid);
		final byte[] file;
		if (c == null) {
			file = null;
		} else {
			synchronized (c.cloudFiles) {
				file = c.cloudFiles.get(objectKey);
			}
		}
		StandInCamera.post(new Runnable() {
			public void run() {
				if (s != run)
					return;
				if (file == null) {
					cb.onFileLength(-1);
					cb.onEnds(-1);
					return;
				}
				cb.onFileLength(file.length);
				for (int i = 0; i < file.length && s == run; i += 8192) {
					byte[] part = new byte[Math.min(8192, file.length - i)];
					System.arraycopy(file, i, part, 0, part.length);
					cb.onFileData(part);
				}
				if (s == run)
					cb.onEnds(file.length);
			}
		}, 100);
	}

	public void stop() {
		run++;
	}
}
