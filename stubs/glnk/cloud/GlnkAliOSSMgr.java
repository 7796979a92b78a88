/*
 * Stand-in for the camera P2P SDK's (glnk.*) cloud file list, which no registry serves: lists the cloud
 * recordings of a StandInCamera that start on the day asked for (none unless a test or the start command added
 * some), by onFileListResp(200, n, "") and n onFileListItem calls on the main thread.
 */
package glnk.cloud;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import glnk.client.StandInCamera;

public class GlnkAliOSSMgr {

	private final AliOSSMgrCb cb;
	private volatile int request;

	public GlnkAliOSSMgr(AliOSSMgrCb cb) {
		this.cb = cb;
	}

	public int requestFileList(String companyId, String gid, String yyyyMMdd, int maxCount) {
		long day;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			f.setLenient(false);
			day = f.parse(yyyyMMdd).getTime();
		} catch (ParseException e) {
			return -1;
		}
		final List<String> names = new ArrayList<String>();
		StandInCamera c = StandInCamera.get(gid);
		if (c != null) {
			synchronized (c.cloudRecordings) {
				for (StandInCamera.Recording r : c.cloudRecordings) {
					if (r.start >= day && r.start < day + 24 * 3600 * 1000L && names.size() < maxCount)
						names.add(r.name);
				}
			}
		}
		final int s = ++request;
		StandInCamera.post(new Runnable() {
			public void run() {
				if (s != request)
					return;
				cb.onFileListResp(200, names.size(), "");
				for (int i = 0; i < names.size() && s == request; i++)
					cb.onFileListItem(names.get(i), i);
			}
		}, 100);
		return 0;
	}

	public void stopFileListReq() {
		request++;
	}

	public void release() {
		request++;
	}
}
