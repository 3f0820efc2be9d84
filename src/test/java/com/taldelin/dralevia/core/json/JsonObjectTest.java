/*
 * Checks JsonObject and JsonArray: an object written with toString and parsed back keeps its
 * values, members that are missing or of the wrong kind give null or the default instead of an
 * error, and bad text or a non-numeric value read as a number throws JsonException.
 */
package com.taldelin.dralevia.core.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonObjectTest {

	@Test
	public void serialisedObjectParsesBackToTheSameValues() {
		JsonObject recipe = new JsonObject();
		// The quotes and the newline check that both are escaped when written and restored when
		// parsed.
		recipe.put("title", "Pie \"deluxe\"\n");
		recipe.put("serves", 4);
		// A value too large for an int checks that longs survive the round trip.
		recipe.put("id", 12345678901L);
		recipe.put("public", true);
		// The cast picks the String overload, which stores an explicit JSON null.
		recipe.put("note", (String) null);
		JsonArray tags = new JsonArray();
		JsonObject tag = new JsonObject();
		tag.put("name", "dessert");
		tags.put(tag);
		recipe.put("tags", tags);

		JsonObject parsed = new JsonObject(recipe.toString());
		assertEquals("Pie \"deluxe\"\n", parsed.getAsString("title"));
		assertEquals(4, parsed.getAsInt("serves"));
		// Numbers and booleans read with getAsString come back as their JSON text.
		assertEquals("12345678901", parsed.getAsString("id"));
		assertEquals("true", parsed.getAsString("public"));
		// A member holding null still exists, is not a non-null primitive, and getAsString falls
		// back to its default for it.
		assertTrue(parsed.has("note"));
		assertFalse(parsed.isNonNullPrimitive("note"));
		assertEquals("none", parsed.getAsString("note", "none"));
		assertTrue(parsed.isNonNullArray("tags"));
		assertEquals(1, parsed.getAsJsonArray("tags").length());
		assertEquals("dessert", parsed.getAsJsonArray("tags").getAsJsonObject(0).getAsString("name"));
		// The text written again from the parsed object equals the original, so member order and
		// formatting survive parsing.
		assertEquals(recipe.toString(), parsed.toString());
	}

	@Test
	public void missingMembersAnswerNullOrDefault() {
		JsonObject o = new JsonObject("{\"a\":{\"b\":1},\"list\":[\"x\",null]}");
		assertNull(o.getAsString("missing"));
		assertEquals("d", o.getAsString("missing", "d"));
		// Asking for the wrong kind, an array as an object or an object as an array, gives null
		// rather than throwing.
		assertNull(o.getAsJsonObject("list"));
		assertNull(o.getAsJsonArray("a"));
		// getAsString on an object member gives that object's JSON text.
		assertEquals("{\"b\":1}", o.getAsString("a"));
		assertEquals("x", o.getAsJsonArray("list").getAsString(0));
		// A null array element is read as a Java null.
		assertNull(o.getAsJsonArray("list").getAsString(1));
	}

	@Test
	public void invalidTextAndMissingNumbersThrowJsonException() {
		// Plain text, a top-level array and a truncated object are each rejected, so the
		// constructor accepts only a complete JSON object.
		for (String text : new String[] { "not json", "[1,2]", "{\"a\":" }) {
			try {
				new JsonObject(text);
				fail(text);
			} catch (JsonException expected) {
				// expected
			}
		}
		try {
			// A string member read with getAsInt throws instead of giving a default.
			new JsonObject("{\"n\":\"x\"}").getAsInt("n");
			fail();
		} catch (JsonException expected) {
			// expected
		}
	}
}
