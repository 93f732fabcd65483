/*
 * String helpers that treat null as empty.
 */
package wang.report.querier.util;

public class Common {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean notEmpty(String value) {
		return !isEmpty(value);
	}
}
