/*
 * Chainable response holder with a status code, a failure reason, the payload and an extra value
 * such as a total row count; each setter returns this, so calls can be strung together.
 */
package wang.report.querier.domain;

public class Result<T, E> {

	/**
	 * Starts at SUCCESS, so a result whose setCode is never called reports success.
	 */
	private int code = ResultCodes.SUCCESS;

	private String reason;

	private T data;

	private E extra;

	public boolean success() {
		return code == ResultCodes.SUCCESS;
	}

	public int getCode() {
		return code;
	}

	public Result<T, E> setCode(int code) {
		this.code = code;
		return this;
	}

	public String getReason() {
		return reason;
	}

	public Result<T, E> setReason(String reason) {
		this.reason = reason;
		return this;
	}

	public T getData() {
		return data;
	}

	public Result<T, E> setData(T data) {
		this.data = data;
		return this;
	}

	public E getExtra() {
		return extra;
	}

	public Result<T, E> setExtra(E extra) {
		this.extra = extra;
		return this;
	}
}
