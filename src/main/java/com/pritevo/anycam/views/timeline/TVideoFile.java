package com.pritevo.anycam.views.timeline;

/**
 * One recording on the time line: its name as the camera or the cloud names it, its record type
 * and its start and end in ms since the epoch. Two files are equal when name, start and end are
 * equal, so a rebuilt list still finds the file the panel holds. Files sort by start.
 */
public class TVideoFile implements Comparable<TVideoFile>
{
	private final String fileName;
	private final String recordType;
	private final long startTimeInMills;
	private final long endTimeInMills;

	public TVideoFile(String fileName, String recordType, long startTimeInMills, long endTimeInMills)
	{
		this.fileName = fileName;
		this.recordType = recordType;
		this.startTimeInMills = startTimeInMills;
		this.endTimeInMills = endTimeInMills;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getRecordType()
	{
		return recordType;
	}

	public long getStartTimeInMills()
	{
		return startTimeInMills;
	}

	public long getEndTimeTnMills()
	{
		return endTimeInMills;
	}

	@Override
	public int compareTo(TVideoFile other)
	{
		return startTimeInMills < other.startTimeInMills ? -1 : startTimeInMills == other.startTimeInMills ? 0 : 1;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof TVideoFile))
		{
			return false;
		}
		TVideoFile f = (TVideoFile) o;
		return startTimeInMills == f.startTimeInMills && endTimeInMills == f.endTimeInMills
				&& (fileName == null ? f.fileName == null : fileName.equals(f.fileName));
	}

	@Override
	public int hashCode()
	{
		return (fileName == null ? 0 : fileName.hashCode()) * 31 + (int) (startTimeInMills ^ endTimeInMills);
	}
}
