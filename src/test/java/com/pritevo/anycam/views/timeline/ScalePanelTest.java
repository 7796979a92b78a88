/*
 * Parses search results into TVideoFile spans with TestSplit and feeds them to a ScalePanel 720 px
 * wide. Through the panel's listener it checks which file is named for the cursor time and where a
 * drag leaves that time; a cloud file name is parsed last. The listener only records, so names and
 * ends keep the order of the panel's calls.
 */
package com.pritevo.anycam.views.timeline;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScalePanelTest {

	/**
	 * Wraps each line as a search result map with its fileName and one fixed gid.
	 */
	private static ArrayList<HashMap<String, Object>> items(String... lines) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (String line : lines) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fileName", line);
			map.put("gid", "ch0000000001");
			list.add(map);
		}
		return list;
	}

	private static long at(String time) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
	}

	@Test
	public void searchedFilesGiveTheFileToPlayAndADragMovesTheCursorTime() throws Exception {
		// Three lines give two files: "bad line" is skipped, and one-digit fields like 3:20:0 are
		// read as 03:20:00.
		ArrayList<TVideoFile> files = TestSplit.getTimeVideo_File(items("a.h264,1,2024-1-2 3:0:0,2024-1-2 3:10:0",
				"bad line", "b.h264,4,2024-1-2 3:20:0,2024-1-2 3:30:0"), "_");
		assertEquals(2, files.size());
		assertEquals(at("2024-01-02 03:20:00"), files.get(1).getStartTimeInMills());

		final List<String> names = new ArrayList<String>();
		final List<Long> ends = new ArrayList<Long>();
		ScalePanel panel = new ScalePanel(RuntimeEnvironment.getApplication(), null);
		// Gives the panel its 720 px width without a window.
		panel.layout(0, 0, 720, 100);
		panel.setValueChangeListener(new ScalePanel.OnPannelValueChangeListener() {
			public void onValueChange(float value) {
			}

			public void onValueChangeEnd(Calendar calendar) {
				ends.add(calendar.getTimeInMillis());
			}

			public void onValueChangeAndGetFileName(String fileName) {
				names.add(fileName);
			}
		});
		// 03:15 falls in the gap between a (03:00–03:10) and b (03:20–03:30); setting the data
		// names b, the file after the cursor.
		panel.setCalendar(at("2024-01-02 03:15:00"));
		panel.setTimeData(files);
		assertEquals("b.h264", names.get(0));
		assertEquals(files.get(1), panel.getCurrentFile());

		// 720 px show two hours, so 60 px to the right go back ten minutes, into file a.
		long t = SystemClock.uptimeMillis();
		// All three events share one time and y; only x moves, from 300 to 360.
		panel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		panel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 360, 50, 0));
		panel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 360, 50, 0));
		// The drag ends at 03:05, inside a's 03:00–03:10, so the panel names a.h264 and makes it
		// current.
		assertEquals(at("2024-01-02 03:05:00"), (long) ends.get(0));
		assertEquals("a.h264", names.get(1));
		assertEquals(files.get(0), panel.getCurrentFile());

		// A cloud name is the gid folder, then start_end_type before CLOUD_FILE_EX, split at "/";
		// 20240102031000 gives the 03:10 end.
		ArrayList<TVideoFile> cloud = TestSplit.getTimeVideo_CloudFile(
				items("ch0000000001/20240102030000_20240102031000_04" + TestSplit.CLOUD_FILE_EX), "/");
		assertEquals(at("2024-01-02 03:10:00"), cloud.get(0).getEndTimeTnMills());
		assertEquals("04", cloud.get(0).getRecordType());
	}
}
