/*
 * Read-only column definition with the result column name, its title, a permission that may be
 * empty, and an optional dictionary code and display format.
 */
package wang.report.querier.domain;

public class SimpleColumn {

	private String name;

	private String title;

	private String permit;

	private boolean hidden;

	private String dict;

	private String format;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getPermit() {
		return permit;
	}

	public boolean getHidden() {
		return hidden;
	}

	public String getDict() {
		return dict;
	}

	public String getFormat() {
		return format;
	}
}
