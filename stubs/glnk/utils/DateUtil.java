/* Stand-in for the camera P2P SDK's (glnk.*) date helper, which no registry serves. */
package glnk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** The date the text gives in the pattern, or null when it does not parse. */
	public static Date getDateFromString(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
}
