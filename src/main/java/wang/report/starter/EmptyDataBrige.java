/*
 * Provides a DataBrige that converts values through the injected Spring ConversionService and
 * serves dictionaries from one static map shared by every instance.
 */
package wang.report.starter;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;

import wang.report.querier.brige.DataBrige;

public class EmptyDataBrige implements DataBrige{

	/**
	 * Starts empty, so dictMap returns null for every code until entries are put into the map
	 * returned by dict().
	 */
	private static Map<String, Map<String, String>> dict = new HashMap<String, Map<String, String>>();

	@Autowired
	private ConversionService conversionService;

	public EmptyDataBrige() {};

	public <T> T convert(Object source, Class<T> targetType) {
		return conversionService.convert(source, targetType);
	}

	public Map<String, String> dictMap(String typeCode) {
		return dict.get(typeCode);
	}

	public Map<String, Map<String, String>> dict() {
		return dict;
	}

}
