/*
 * Converts an AggregateFeed to and from the start page JSON with Gson. serialize builds one object
 * per item and wraps them with the timestamp and their count. deserialize accepts three shapes,
 * puts their items into a single array, then turns each object element into a FeedItem through
 * text.
 */
package com.taldelin.dralevia.ui.startpage.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldelin.dralevia.ui.startpage.model.AggregateFeed;
import com.taldelin.dralevia.ui.startpage.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes and reads the feed JSON of the start page:
 * {"timestamp": ms, "itemCount": n, "feedItems": [{"title", "sourceUrl", "imageUrl",
 * "description", "faviconUrl"}, ...]}.
 */
public class JsonAggregateFeedSerializer {

	public String serialize(AggregateFeed feed) {
		JsonObject jo = new JsonObject();
		JsonArray items = new JsonArray();
		for (FeedItem item : feed.getFeedItems()) {
			JsonObject ji = new JsonObject();
			ji.addProperty("title", item.getTitle());
			ji.addProperty("sourceUrl", item.getSourceUrl());
			ji.addProperty("imageUrl", item.getImageUrl());
			// Description is written as "" when null, so it is never JSON null. The other fields
			// become JSON null when their value is null, and deserialize reads those back as null.
			ji.addProperty("description", item.getDescription() == null ? "" : item.getDescription());
			ji.addProperty("faviconUrl", item.getFaviconUrl());
			items.add(ji);
		}
		jo.addProperty("timestamp", feed.getTimestamp());
		// Counts the items actually written, so it always equals the length of feedItems.
		jo.addProperty("itemCount", items.size());
		jo.add("feedItems", items);
		return jo.toString();
	}

	/**
	 * Reads feed JSON: an object with "feedItems", an array of items, or one item.
	 *
	 * @throws RuntimeException when the text is not such JSON
	 */
	public AggregateFeed deserialize(String json) {
		JsonElement root = JsonParser.parseString(json);
		// Stays 0 for a bare array, for a single item, or when the wrapper has no primitive
		// timestamp.
		long timestamp = 0L;
		JsonArray array = new JsonArray();
		if (root.isJsonArray()) {
			array = root.getAsJsonArray();
		} else if (root.isJsonObject()) {
			JsonObject jo = root.getAsJsonObject();
			if (jo.has("feedItems") && jo.get("feedItems").isJsonArray()) {
				array = jo.getAsJsonArray("feedItems");
				if (jo.has("timestamp") && jo.get("timestamp").isJsonPrimitive()) {
					timestamp = jo.get("timestamp").getAsLong();
				}
			} else if (jo.has("title")) {
				// A lone object carrying "title" is read as a one-item feed; any other object
				// gives an empty feed.
				array.add(jo);
			}
		}
		List<FeedItem> items = new ArrayList<FeedItem>();
		for (JsonElement e : array) {
			// Elements that are not objects, such as strings or numbers, are skipped without
			// error.
			if (e.isJsonObject()) {
				JsonObject ji = e.getAsJsonObject();
				items.add(new FeedItem(text(ji, "title"), text(ji, "description"), text(ji, "sourceUrl"),
						text(ji, "imageUrl"), text(ji, "faviconUrl")));
			}
		}
		return new AggregateFeed(timestamp, items);
	}

	private static String text(JsonObject jo, String name) {
		JsonElement e = jo.get(name);
		// Returns null when the member is absent or JSON null. Numbers come back as their text,
		// for example 5 gives "5".
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
