package com.taldelin.dralevia.core.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * A JSON object: parses JSON text and builds JSON text (toString()). Backed by a Gson tree.
 * Getters answer null (or the given default) for missing or null members.
 */
public class JsonObject {

	private final com.google.gson.JsonObject object;

	public JsonObject() {
		this.object = new com.google.gson.JsonObject();
	}

	/** Parses JSON text; throws JsonException when it is not a JSON object. */
	public JsonObject(String json) {
		// Checked first so a null text ends in JsonException like other bad input.
		if (json == null) {
			throw new JsonException("No JSON text");
		}
		try {
			// A top-level array, string, number or null parses fine here and is rejected just
			// below.
			JsonElement element = JsonParser.parseString(json);
			if (!element.isJsonObject()) {
				throw new JsonException("Not a JSON object");
			}
			// Assigned only on success; every other path throws, so object is never left unset.
			this.object = element.getAsJsonObject();
		} catch (JsonParseException e) {
			throw new JsonException("Invalid JSON: " + e.getMessage(), e);
		}
	}

	/**
	 * Wraps the given tree without copying; changes through either show in both.
	 */
	JsonObject(com.google.gson.JsonObject object) {
		this.object = object;
	}

	com.google.gson.JsonObject element() {
		return object;
	}

	public boolean has(String key) {
		return object.has(key);
	}

	/** True when the member exists and is a string, number or boolean. */
	public boolean isNonNullPrimitive(String key) {
		JsonElement e = object.get(key);
		return e != null && e.isJsonPrimitive();
	}

	/** True when the member exists and is an array. */
	public boolean isNonNullArray(String key) {
		JsonElement e = object.get(key);
		return e != null && e.isJsonArray();
	}

	/** The member as text (objects and arrays as JSON), or null when missing or null. */
	public String getAsString(String key) {
		return getAsString(key, null);
	}

	/** The member as text (objects and arrays as JSON), or defaultValue when missing or null. */
	public String getAsString(String key, String defaultValue) {
		return asString(object.get(key), defaultValue);
	}

	/** The member as an int; throws JsonException when missing or not a number. */
	public int getAsInt(String key) {
		JsonElement e = object.get(key);
		if (e == null || !e.isJsonPrimitive()) {
			throw new JsonException("No number for " + key);
		}
		try {
			// Numeric text such as "12" is accepted; other text or a boolean raises
			// NumberFormatException, reported as JsonException.
			return e.getAsInt();
		} catch (NumberFormatException ex) {
			throw new JsonException("Not a number for " + key, ex);
		}
	}

	/** The member if it is an object, otherwise null. */
	public JsonObject getAsJsonObject(String key) {
		JsonElement e = object.get(key);
		return e != null && e.isJsonObject() ? new JsonObject(e.getAsJsonObject()) : null;
	}

	/** The member if it is an array, otherwise null. */
	public JsonArray getAsJsonArray(String key) {
		JsonElement e = object.get(key);
		return e != null && e.isJsonArray() ? new JsonArray(e.getAsJsonArray()) : null;
	}

	public void put(String key, String value) {
		// Null is stored as a JSON null, so has(key) stays true and getAsString answers the
		// default.
		object.add(key, value == null ? JsonNull.INSTANCE : new JsonPrimitive(value));
	}

	public void put(String key, int value) {
		object.addProperty(key, Integer.valueOf(value));
	}

	public void put(String key, long value) {
		object.addProperty(key, Long.valueOf(value));
	}

	public void put(String key, boolean value) {
		object.addProperty(key, Boolean.valueOf(value));
	}

	/** Adds the array itself, so later additions to it show in this object. */
	public void put(String key, JsonArray value) {
		object.add(key, value == null ? JsonNull.INSTANCE : value.element());
	}

	public void put(String key, JsonObject value) {
		// Shares the tree, so later changes to value show in this object.
		object.add(key, value == null ? JsonNull.INSTANCE : value.object);
	}

	/** Numbers and booleans stay JSON numbers and booleans; other objects are added as text. */
	public void put(String key, Object value) {
		object.add(key, toElement(value));
	}

	@Override
	public String toString() {
		return object.toString();
	}

	/**
	 * Strings come back unquoted; numbers and booleans as their JSON text, e.g. 3 gives "3".
	 */
	static String asString(JsonElement e, String defaultValue) {
		if (e == null || e.isJsonNull()) {
			return defaultValue;
		}
		if (e.isJsonPrimitive()) {
			return e.getAsString();
		}
		// Objects and arrays give their compact JSON text.
		return e.toString();
	}

	static JsonElement toElement(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		// The wrappers are unwrapped to their trees, not turned into text, so nesting keeps its
		// structure.
		if (value instanceof JsonObject) {
			return ((JsonObject) value).object;
		}
		if (value instanceof JsonArray) {
			return ((JsonArray) value).element();
		}
		if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		}
		if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		// Anything else, e.g. a Character or an enum, becomes its toString() text.
		return new JsonPrimitive(value.toString());
	}
}
