package com.pritevo.anycam.views.timeline.utilsforTL;

import com.pritevo.anycam.views.timeline.TVideoFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the recording lists of a camera's SD card and of the cloud into time-line files.
 *
 * Camera items ("fileName" of each map) are "name,recordType,Y-M-D h:m:s,Y-M-D h:m:s" as the
 * search callbacks write them (start, then end; month 1-based, numbers unpadded).
 *
 * Cloud names are "gid/start_end_recordType" + CLOUD_FILE_EX, start and end written
 * yyyyMMddHHmmss in local time, e.g. "ch0000000001/20240102030405_20240102031405_04.cvr".
 */
public class TestSplit
{
	/** What every cloud recording's name ends with; device file names do not contain it. */
	public static final String CLOUD_FILE_EX = ".cvr";

	private static final String ITEM_TIME = "yyyy-M-d H:m:s";
	private static final String CLOUD_TIME = "yyyyMMddHHmmss";

	/**
	 * The time now in China (UTC+8) as yyyyMMddHHmmss, sent to the server as "wtoken".
	 */
	public static String getTimeinchina()
	{
		SimpleDateFormat f = new SimpleDateFormat(CLOUD_TIME, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return f.format(new Date());
	}

	/**
	 * The camera's recordings, in list order; items that do not parse are left out. The items
	 * are split on ","; sep is not needed for them, as the file name is kept whole.
	 */
	public static ArrayList<TVideoFile> getTimeVideo_File(ArrayList<HashMap<String, Object>> list, String sep)
	{
		ArrayList<TVideoFile> files = new ArrayList<TVideoFile>();
		SimpleDateFormat f = new SimpleDateFormat(ITEM_TIME, Locale.US);
		for (HashMap<String, Object> map : list)
		{
			String[] item = String.valueOf(map.get("fileName")).split(",");
			if (item.length < 4)
			{
				continue;
			}
			try
			{
				files.add(new TVideoFile(item[0], item[1], f.parse(item[2].trim()).getTime(),
						f.parse(item[3].trim()).getTime()));
			}
			catch (ParseException e)
			{
				// not a recording item
			}
		}
		return files;
	}

	/**
	 * The cloud recordings, in list order; sep separates the gid from the rest of the name.
	 * Names that do not parse are left out.
	 */
	public static ArrayList<TVideoFile> getTimeVideo_CloudFile(ArrayList<HashMap<String, Object>> list, String sep)
	{
		ArrayList<TVideoFile> files = new ArrayList<TVideoFile>();
		SimpleDateFormat f = new SimpleDateFormat(CLOUD_TIME, Locale.US);
		for (HashMap<String, Object> map : list)
		{
			String name = String.valueOf(map.get("fileName"));
			String[] parts = new GetResult(sep, name).invoke2().getResult();
			if (parts.length < 2)
			{
				continue;
			}
			String[] times = parts[1].replace(CLOUD_FILE_EX, "").split("_");
			if (times.length < 3)
			{
				continue;
			}
			try
			{
				files.add(new TVideoFile(name, times[2], f.parse(times[0]).getTime(), f.parse(times[1]).getTime()));
			}
			catch (ParseException e)
			{
				// not a recording name
			}
		}
		return files;
	}

	/**
	 * Splits a text on a literal separator: new GetResult("/", name).invoke2().getResult().
	 */
	public static class GetResult
	{
		private final String sep;
		private final String text;
		private String[] result;

		public GetResult(String sep, String text)
		{
			this.sep = sep;
			this.text = text;
		}

		public GetResult invoke2()
		{
			result = text == null ? new String[0] : text.split(java.util.regex.Pattern.quote(sep));
			return this;
		}

		public String[] getResult()
		{
			return result;
		}
	}
}
