/*
 * Result codes; the non-zero values match HTTP status numbers.
 */
package wang.report.querier.domain;

public interface ResultCodes {

	int SUCCESS = 0;

	int NOT_AUTHORIED = 403;

	int RESOURCE_NOT_FOUND = 404;

	int INTENAL_ERROR = 500;
}
