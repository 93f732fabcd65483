/*
 * Implements SecurityBrige with no checks: every permission is granted, the principal is null and
 * wrapRangeSql returns an empty string.
 */
package wang.report.starter;

import wang.report.querier.brige.SecurityBrige;
import wang.report.querier.domain.SimpleReport;

public class NoCheckedSecurityBrige implements SecurityBrige {

	public NoCheckedSecurityBrige() {

	}

	public Object getPrincipal() {
		return null;
	}

	@Override
	public boolean isPermitted(String permission) {
		return true;
	}

	public String wrapRangeSql(SimpleReport report) {
		return "";
	}

}
