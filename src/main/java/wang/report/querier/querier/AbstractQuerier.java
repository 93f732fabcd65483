/*
 * Holds the bridges and data source that loading and querying share. Opens one connection lazily,
 * reuses it for every statement, and closes it in close, so subclasses are used in
 * try-with-resources.
 */
package wang.report.querier.querier;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import wang.report.querier.brige.DataBrige;
import wang.report.querier.brige.SecurityBrige;
import wang.report.querier.util.Common;

/** 加载与查询共用的部分 */
public abstract class AbstractQuerier implements AutoCloseable {

	protected SecurityBrige securityBrige;

	protected DataBrige dataBrige;

	private DataSource dataSource;

	private Connection connection;

	public void setSecurityBrige(SecurityBrige securityBrige) {
		this.securityBrige = securityBrige;
	}

	public void setDataBrige(DataBrige dataBrige) {
		this.dataBrige = dataBrige;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Opens the connection on first use and returns the same one afterwards; setDataSource must be
	 * called first.
	 */
	protected Connection connection() throws SQLException {
		if (connection == null) {
			connection = dataSource.getConnection();
		}
		return connection;
	}

	/**
	 * A null or empty permission means no check is needed, so the bridge is consulted only for
	 * non-empty permission strings.
	 */
	protected boolean permitted(String permit) {
		return Common.isEmpty(permit) || securityBrige.isPermitted(permit);
	}

	@Override
	public void close() throws SQLException {
		// Closes the connection only if one was opened; a querier that never ran a statement
		// closes nothing.
		if (connection != null) {
			connection.close();
		}
	}
}
