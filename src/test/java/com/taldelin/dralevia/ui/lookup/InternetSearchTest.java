/*
 * Checks the internet recipe search and result paging against files written under the folder
 * returned by StandIns.start(). The first test writes two JSON recipes, searches, and opens the
 * hit through LookupService by the key the search returned. The second writes a results page and
 * reads it back, sorted by title, through SearchRequest, SearchSessionFactory and SearchResult.
 */
package com.taldelin.dralevia.ui.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.model.InternetSearch.SortType;
import com.taldelin.dralevia.ui.model.SearchResult;
import com.taldelin.dralevia.ui.search.SearchRequest;
import com.taldelin.dralevia.ui.search.SearchSessionFactory;

/** The internet recipe search lists the search service's matching recipes; a result opens by its key. */
@RunWith(TestRuntime.class)
public class InternetSearchTest {

	@Test
	public void searchFindsMatchingRecipesAndOpensOne() throws Exception {
		File dir = new File(StandIns.start(), "search/recipes");
		dir.mkdirs();
		// Both recipes mention saffron, but only this one also has rice, in its description and in
		// an ingredient.
		Files.write(new File(dir, "t5-saffron-risotto.json").toPath(), ("{\"title\":\"Saffron Risotto\",\"url\":"
				+ "\"http://www.recipe-blog.example/saffron-risotto.html\",\"description\":\"Creamy rice\","
				+ "\"ingredients\":[\"1 cup arborio rice\",\"1 pinch saffron\"]}").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "t5-saffron-buns.json").toPath(), ("{\"title\":\"Saffron Buns\",\"url\":"
				+ "\"http://www.recipe-blog.example/saffron-buns.html\",\"ingredients\":[\"flour\",\"saffron\"]}")
				.getBytes(StandardCharsets.UTF_8));

		JsonObject answer = JsonParser.parseString(CookbookActions.searchRecipes("saffron rice")).getAsJsonObject();

		JsonArray results = answer.getAsJsonArray("results");
		// Saffron Buns lacks 'rice', so matching one word of the query is not enough to be listed.
		assertEquals(1, results.size());
		JsonObject hit = results.get(0).getAsJsonObject();
		assertEquals("Saffron Risotto", hit.get("title").getAsString());

		// The lookup takes the hit's key, not its title, and answers with JSON again.
		JsonObject opened = JsonParser.parseString(LookupService.getInstance().lookup(hit.get("key").getAsString()))
				.getAsJsonObject();
		assertEquals("http://www.recipe-blog.example/saffron-risotto.html", opened.get("url").getAsString());
		assertTrue(opened.get("ingredients").toString().contains("arborio rice"));
		// An unknown key returns the text 'Lookup Failed.' instead of throwing.
		assertEquals("Lookup Failed.", LookupService.getInstance().lookup("t5-no-such-recipe"));
	}

	@Test
	public void searchResultSortsTheFetchedItemsIntoPages() throws Exception {
		File dir = new File(StandIns.start(), "pages/www.plugins.example");
		dir.mkdirs();
		StringBuilder html = new StringBuilder("<html><body><ol id=\"rso\">");
		// Items are written from i = 12 down to 1 and titled 'Recipe ' plus 'a' + i, so i = 1
		// gives 'b' and i = 12 gives 'm'; the reversed order means the asserts pass only after
		// sorting.
		for (int i = 12; i >= 1; i--) {
			html.append("<li class=\"g\"><h3><a href=\"http://www.recipe-blog.example/").append(i).append(".html\">Recipe ")
					.append((char) ('a' + i)).append("</a></h3></li>");
		}
		Files.write(new File(dir, "t23-results.html").toPath(), html.append("</ol></body></html>").toString()
				.getBytes(StandardCharsets.UTF_8));

		SearchRequest request = new SearchRequest(new URL("http://www.plugins.example/t23-results.html"));
		// Sorted by title, ascending as the asserts show.
		SearchResult result = new SearchResult(request, SortType.TITLE, true, new SearchSessionFactory(request));

		assertEquals(2, result.getNavPages().size());
		assertEquals("Recipe b", result.getResultPage(1).getResultItems().get(0).getTitle());
		// 'Recipe m' is last of the twelve and second on page 2, so page 2 holds two items and
		// page 1 the first ten.
		assertEquals("Recipe m", result.getResultPage(2).getResultItems().get(1).getTitle());
	}
}
