/*
 * Bridge the queriers ask for permission checks and for an extra SQL condition that limits visible
 * rows.
 */
package wang.report.querier.brige;

import wang.report.querier.domain.SimpleReport;

public interface SecurityBrige {

	boolean isPermitted(String permission);

	/** 限制用户可见行的SQL条件，空串表示不限制 */
	String wrapRangeSql(SimpleReport report);
}
