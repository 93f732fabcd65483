/*
 * Registers a default security bridge, data bridge and formatter. Each is registered only when the
 * application defines no bean of that type, so an application replaces a default just by declaring
 * its own.
 */
package wang.report.starter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import wang.report.querier.brige.DataBrige;
import wang.report.querier.brige.SecurityBrige;
import wang.report.querier.format.FormaterProvider;

/** 默认桥接：应用没有自己的 Bean 时注册 */
@Configuration
public class ReportAutoConfiguration {

	@Bean
	@ConditionalOnMissingBean
	public SecurityBrige securityBrige() {
		return new NoCheckedSecurityBrige();
	}

	@Bean
	@ConditionalOnMissingBean
	public DataBrige dataBrige() {
		return new EmptyDataBrige();
	}

	/**
	 * The formatter can be overridden the same way, for example to change how numbers and dates
	 * are rendered.
	 */
	@Bean
	@ConditionalOnMissingBean
	public FormaterProvider formaterProvider() {
		return new FormaterProvider();
	}
}
