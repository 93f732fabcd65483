/*
 * Turns numbers and dates into text using a pattern, and creates a new formatter on every call.
 */
package wang.report.querier.format;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormaterProvider {

	/** 数字与日期按格式转为文本，其他值原样返回 */
	public Object format(Object value, String format) {
		if (value instanceof Number) {
			// A pattern such as #,##0.00 turns 3001.5 into 3,001.50.
			return new DecimalFormat(format).format(value);
		}
		if (value instanceof Date) {
			return new SimpleDateFormat(format).format(value);
		}
		return value;
	}
}
