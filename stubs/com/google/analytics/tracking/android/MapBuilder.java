/*
 * Builds hits as maps under plain keys like "type" and "category"; the SDK's own builder uses
 * "&"-prefixed keys.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's hit builder: a hit is the map of its named arguments.
 */
public class MapBuilder {
	private final Map<String, String> hit = new LinkedHashMap<String, String>();

	private MapBuilder(String type) {
		hit.put("type", type);
	}

	private MapBuilder set(String key, Object value) {
		if (value != null) {
			hit.put(key, String.valueOf(value));
		}
		return this;
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder("event").set("category", category).set("action", action).set("label", label).set("value", value);
	}

	public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
		return new MapBuilder("timing").set("category", category).set("interval", intervalInMilliseconds).set("name", name).set("label", label);
	}

	public static MapBuilder createException(String description, Boolean fatal) {
		return new MapBuilder("exception").set("description", description).set("fatal", fatal);
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(hit);
	}
}
