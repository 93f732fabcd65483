/*
 * Bridge through which the querier converts condition values to target types and looks up
 * dictionaries by code.
 */
package wang.report.querier.brige;

import java.util.Map;

public interface DataBrige {

	<T> T convert(Object source, Class<T> targetType);

	Map<String, String> dictMap(String typeCode);
}
