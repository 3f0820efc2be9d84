package com.taldelin.dralevia.core.json;

import com.google.gson.JsonElement;

/**
 * A JSON array, used with JsonObject. Backed by a Gson tree.
 */
public class JsonArray {

	private final com.google.gson.JsonArray array;

	public JsonArray() {
		this.array = new com.google.gson.JsonArray();
	}

	/**
	 * Wraps the given Gson array without copying, so changes through either view show in both.
	 */
	JsonArray(com.google.gson.JsonArray array) {
		this.array = array;
	}

	com.google.gson.JsonArray element() {
		return array;
	}

	public int length() {
		return array.size();
	}

	/** The element at index if it is an object, otherwise null. */
	public JsonObject getAsJsonObject(int index) {
		// An index outside 0 to length() - 1 throws rather than answering null.
		JsonElement e = array.get(index);
		return e != null && e.isJsonObject() ? new JsonObject(e.getAsJsonObject()) : null;
	}

	/** The element at index as text (objects and arrays as JSON), or null when it is null. */
	public String getAsString(int index) {
		return JsonObject.asString(array.get(index), null);
	}

	public void put(JsonObject value) {
		// A null value is added as a JSON null.
		array.add(JsonObject.toElement(value));
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
