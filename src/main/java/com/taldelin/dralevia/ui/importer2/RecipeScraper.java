/*
 * Base class for site scrapers; it drives an import and stores the results through the core
 * services. importCookBook first saves the cookies and finds or creates the cookbook. It then asks
 * the subclass for chapter links, starts the progress monitor, and for each link gets a chapter
 * folder and calls the subclass's importChapter. The subclass calls importRecipe once per recipe.
 * That method reads the page title, resolves redirects, and builds a Recipe from capture JSON with
 * the subclass's fillMissingRecipeFields. It then picks a name that is unused in the chapter and
 * saves the recipe and its image. collectChapterLinks runs before beginTask, so it can set
 * totalSteps first.
 */
package com.taldelin.dralevia.ui.importer2;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.support.MediaSupport;
import com.taldelin.dralevia.ui.json.RecipeCaptureDeserializer;
import com.taldelin.dralevia.ui.support2.CaptureLimits;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class RecipeScraper {
	
	/**
	 * Work total for the progress monitor; it stays 0 unless a subclass sets it. importRecipe
	 * reports one unit per recipe, whether the recipe was saved or not.
	 */
	private int totalSteps;
	
	public final void setTotalSteps(int totalSteps) {
		this.totalSteps = totalSteps;
	}
	
	public abstract Map<String,String> collectChapterLinks(String startingUrl);
	
	public abstract String getCookBookTitle(String webPageUrl);
	public abstract String getChapterTitle(String webPageUrl);
	protected abstract void importChapter(String webPageUrl, long chapterId, IProgressMonitor monitor);
	
	public abstract Recipe fillMissingRecipeFields(Recipe recipe, String recipeWebPageUrl, Element recipeElement);
	
	public final void importCookBook(String webPageUrl, String cookies, IProgressMonitor monitor) {

		// Kept for applyCookies, which subclasses call on each request they make during this
		// import.
		this.cookies = cookies;
		
		String cookBookTitle = getCookBookTitle(webPageUrl);
		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		
		//Check if the cookbook already exists.
		CookBook cookBook = cookBookService.findCookBookByName(cookBookTitle);
		
		//If the cookbook uploaded doesn't exit, create it.
		if(cookBook == null) {
			// Can still return null if the new cookbook cannot be read back by name; the check
			// below then stops the import.
			cookBook = createNewCookBook(cookBookTitle);
		}
		 
		//No cookbook in database to add the recipes to return . 
		if (cookBook == null) {
			return;
		}
		
		if(monitor.isCanceled()) {
			return;
		}
		
		Map<String,String> chapterLinks = collectChapterLinks(webPageUrl);
		if(chapterLinks == null) {
			chapterLinks = new HashMap<String,String>();
		}
		
		// With no links found, the start page itself becomes the only chapter, as long as the
		// subclass gives it a non-empty title.
		if(chapterLinks == null || chapterLinks.size() == 0) {
			String chapterTitle = getChapterTitle(webPageUrl); 
		
			if(chapterTitle != null && !chapterTitle.isEmpty()) {
				chapterLinks.put(webPageUrl, chapterTitle);
			}
		}
		monitor.beginTask("Capturing...", totalSteps);
		
		for(String chapterLink : chapterLinks.keySet()) {
			
			if(monitor.isCanceled()) {
				return;
			}
			
			String chapterTitle = getChapterTitle(chapterLink); 
			// An existing chapter with the same name in this cookbook is reused, so importing
			// again adds to it. createNewChapter returns null for an empty title, and that
			// chapter is then skipped.
			Folder folder = createNewChapter(cookBook.getId(), chapterTitle);
			if(folder == null) {
				continue;
			}
			importChapter(chapterLink, folder.getId(), monitor);
		}
		monitor.done();
	}
	
	public abstract void reset();
	
	protected final void importRecipe(Element recipeElement, String recipeWebPageUrl, long chapterId, IProgressMonitor monitor) {
		
		Recipe recipe;
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		FolderService folderService = ServiceFactory.getInstance().getFolderService();

		if(monitor.isCanceled()) {
			return;
		}
		
		String recipeTitle;
		String sourceUrl = "";
		try {
			// This fetch only supplies a fallback title and the source-directions link; it uses a
			// fixed user agent and a 4000 ms timeout, but no cookies.
			Document document = Jsoup.connect(recipeWebPageUrl).header("User-Agent", "Mozilla/4.0").timeout(4000).get();
			recipeTitle = document.title();
			
			Element element = document.getElementById("source-full-directions");
			if(element != null) {
				String url = element.attr("abs:link");
				if(url != null && !url.isEmpty()) {
					sourceUrl = url;
				}
			}
			
		}catch(Exception exc) {
			
			if(recipeElement != null) {
				recipeTitle = recipeWebPageUrl;
				Elements elements = recipeElement.getElementsByAttributeValue("class", "description");
				if(elements != null && elements.isEmpty() == false) {
					recipeTitle = elements.get(0).text();
				}
			} else {
				recipeTitle = recipeWebPageUrl;
			}
			
		}
		
		monitor.setTaskName("Capturing " + recipeTitle);
		String realUrl = resolveRedirects(recipeWebPageUrl);
		// Null only when capture throws a runtime exception before a Recipe object exists.
		recipe = parseRecipe(realUrl, recipeElement);
		
		if(recipe != null) {
			if(recipe.getTitle() == null || recipe.getTitle().trim().isEmpty()) {
				recipe.setTitle(recipeTitle);
			}
		}
		
		// When a redirect changed the URL, the original URL replaces the title.
		if(recipe != null && realUrl.equals(recipeWebPageUrl) == false) {
			recipe.setTitle(recipeWebPageUrl);
		}
		
		// For this one host, instructions come from a second parse of the source-directions link,
		// which is an empty string if that link was not found.
		if(recipeWebPageUrl.toLowerCase().contains("yummly")) {
			Recipe bmdRecipe = parseRecipe(sourceUrl, null);
			if(recipe != null && bmdRecipe != null && bmdRecipe.getInstructions() != null && bmdRecipe.getInstructions().isEmpty() == false) {
				recipe.setInstructions(bmdRecipe.getInstructions());
			}
		}
		
		if ((recipe != null) && recipe.getTitle() != null && !recipe.getTitle().trim().isEmpty()) {
			
			if(recipe.getTitle().toLowerCase().contains("reachli.com")) {
				recipe.setTitle(recipeWebPageUrl);
			}
			
			if (!realUrl.toLowerCase().contains("reachli.com") && recipe.getTitle() == null) {
				recipe.setTitle(recipeWebPageUrl);
			}
			
			// An empty result means a recipe with this name and the same source URL is already in
			// the chapter, so this one is skipped.
			String name = findUniqueRecipeName(recipe.getTitle(), chapterId, realUrl);
			
			if(name ==null || name.isEmpty()) {
				if(monitor != null) {
					monitor.worked(1);
				}
				// skippedMessages starts out null, so a list must be assigned before a skip can be
				// recorded.
				skippedMessages.add("Recipe for : ["+recipeWebPageUrl+"]: '" + recipe.getTitle() + "' already exists.");
				return;
			}
			
			// Copies only the listed fields into a fresh Recipe; null cook and prep times become
			// 0.
			Recipe newRecipe = new Recipe();
			newRecipe.setTitle(name);
			
			newRecipe.setDescription(recipe.getDescription());

			double displayOrdinal = 0;
			List<RecipeDescriptor> recipeDescriptors = recipeService.getRecipeDescriptorsByParentId(chapterId);
			// The first recipe in a chapter gets ordinal 0; otherwise it goes after the highest,
			// for example a maximum of 3.0 gives 4.0.
			if(recipeDescriptors.size() != 0) {
				
				double maxRecipeNumber = recipeService.getMaxDisplayOrder(chapterId);
				displayOrdinal = maxRecipeNumber + 1;
			}
			newRecipe.setDisplayOrdinal(displayOrdinal);
			
			newRecipe.setServes(recipe.getServes());
			newRecipe.setCookTime(recipe.getCookTime() == null ? 0 : recipe.getCookTime());
			newRecipe.setCookTimeString(recipe.getCookTimeString());
			newRecipe.setPrepTime(recipe.getPrepTime() == null ? 0 : recipe.getPrepTime());
			newRecipe.setPrepTimeString(recipe.getPrepTimeString());
			newRecipe.setYield(recipe.getYield());
			newRecipe.setInstructions(recipe.getInstructions());
			newRecipe.setRank(recipe.getRank());

			if (recipe.getIngredients() != null && recipe.getIngredients().size() > 0) {
				clearUnknownIngredientRefs(recipe.getIngredients());
			}
			newRecipe.setIngredients(recipe.getIngredients());
			Folder chapter = folderService.findFolder(chapterId);
			Recipe createdRecipe = recipeService.createRecipe(newRecipe, chapter, SyncOption.SYNC);

			// Download recipe image
			if (recipe.getImageurl() != null && !recipe.getImageurl().isEmpty()) {
					// The image is stored against the id of the saved recipe, so this must come
					// after createRecipe.
					downloadRecipeImage(createdRecipe, recipe.getImageurl());
			}
		} else {
			System.out.println("Recipe not created for " + recipeWebPageUrl);
		}
		monitor.worked(1);
	}
	
	protected final Recipe parseRecipe(String url, Element element) {
		
		Recipe recipe = null;
		
		try {
			String json = RecipeCapture.fetchCaptureJson(url);
			
			if(json != null && json.isEmpty() == false) {
				recipe =  parseRecipeJson(json);
			}
			
			// An empty Recipe lets the subclass fill every field when capture gives nothing.
			if(recipe == null) {
				recipe = new Recipe();
			}
			// Let the scraper fill in the fields the capture did not provide.
			recipe = fillMissingRecipeFields(recipe, url, element);
			
		}catch(RuntimeException e) {

		}
		// Runs for every call, whether or not the capture succeeded.
		CaptureLimits.recordCapture();
		return recipe;
	}
	
	/**
	 * The registered deserializer uses the units and ingredient services while reading the JSON;
	 * malformed JSON yields null.
	 */
	private static Recipe parseRecipeJson(String json) {
		
		UnitsService unitsService = ServiceFactory.getInstance().getUnitsService();
		IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
		
		RecipeCaptureDeserializer deserializer = new RecipeCaptureDeserializer();
		deserializer.setUnitsService(unitsService);
		deserializer.setIngredientService(ingredientService);

		Gson gson = new GsonBuilder().registerTypeAdapter(Recipe.class, deserializer).create();
		Recipe recipe = null;
		try {
			recipe = gson.fromJson(json, Recipe.class);
		} catch(JsonParseException exc) {

		}
		return recipe;
	}

	/**
	 * jsoup's getElementsByTag includes the element itself, so an element with the requested tag
	 * is returned as-is.
	 */
	protected static Element getFirstElementByTag(Element element, String tagName) {

		Elements elements = element.getElementsByTag(tagName);
		if (elements != null && elements.size() > 0) {
			return elements.get(0);
		}
		return null;
	}

	protected static void downloadRecipeImage(Recipe recipe, String url) {

		
		MediaService mediaService = ServiceFactory.getInstance().getMediaService();
		try {
			Media media = new Media();
			media.setMediaType(MediaType.IMAGE);
			media.setMediaData(null);
			// The content type is always the one for ".jpg", whatever the image URL.
			media.setMediaContentType(MediaType.getContentType(".jpg"));
			media.setEntityId(recipe.getId());
			media.setEntityType(4);

			MediaSupport.getInstance().readMediaDataFromUrl(url, media);
			// readMediaDataFromUrl fills in the bytes; when it leaves them null, nothing is
			// stored.
			if (media.getMediaData() == null) {
				return;
			}
			mediaService.addMedia(media, SyncOption.SYNC);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears unit and food references whose names the services cannot find, so the saved recipe
	 * points only at known records; every ingredient needs a non-null amount.
	 */
	protected static void clearUnknownIngredientRefs(Collection<Ingredient> ingredients) {
		
		IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
		UnitsService unitsService = ServiceFactory.getInstance().getUnitsService();
		
		for (Ingredient ingredient : ingredients) {
			Unit unit = ingredient.getAmount().getUnit();
			if (unit != null && unit.getName() != null && !unit.getName().isEmpty()) {
				if (unitsService.findUnitByName(unit.getName()).size() == 0) {
					ingredient.getAmount().setUnit(null);
				}
			}

			Food food = ingredient.getFood();
			if (food != null && food.getName() != null && !food.getName()
					.isEmpty()) {
				if (ingredientService.findFoodByName(food.getName()).size() == 0) {
					ingredient.setFood(null);
				}
			}
		}
	}
	private String cookies = "";
	
	/**
	 * Parses "a=1; b=2" into the cookies "a" and " b" (the space is kept); a part with a second
	 * "=", such as "t=x=y", splits into three pieces and is skipped.
	 */
	protected final Connection applyCookies(Connection connection) {
		
		if(cookies != null && cookies.isEmpty() == false) {
			String[] cookieParts = cookies.split("[;]");
			if(cookieParts != null) {
				for(String cookieData : cookieParts) {
					
					if(cookieData.contains("=")) {
						String[] cookieDataParts = cookieData.split("[=]");
						if(cookieDataParts != null && cookieDataParts.length == 2) {
							connection.cookie(cookieDataParts[0], cookieDataParts[1]);
						}
					}
				}
			}
		}
		return connection;
	}
	
	private String siteName = "";
	
	public final void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	
	protected static String extractDomain(String url) {
		
		if(url != null && url.isEmpty() == false) {
			String cleanUrl = url.replace("https", "");
			cleanUrl = cleanUrl.replace("http", "");
			cleanUrl = cleanUrl.replace("//", "");
			cleanUrl = cleanUrl.replace(":", "");
			String parts[] = cleanUrl.split("/");
			if(parts[0] != null && parts[0].isEmpty() == false) {
				cleanUrl = parts[0].replace("www.", "");
			}
			
			return cleanUrl;
			
		} else {
			return url;
		}
	}
	
	/**
	 * Only the two hosts tested here are resolved. For the first, up to two POST hops follow
	 * Location headers; for the second, one GET with redirects turned off reads a single Location
	 * header. Other URLs, and any failed request, come back unchanged.
	 */
	private static String resolveRedirects(String url) {
		
		if(url.toLowerCase().contains(".pinerly.com") || url.toLowerCase().contains("pinterest.com")) {
			
			HttpClient client = new DefaultHttpClient();
			if(url.toLowerCase().contains(".pinerly.com")) {
				HttpPost post = new HttpPost(url);
				HttpResponse response = null;
				try {
					response = client.execute(post);
					if(response.getFirstHeader("Location") != null) {
						url = response.getFirstHeader("Location").getValue();
						post = new HttpPost(url);
						response = new DefaultHttpClient().execute(post);
						if(response.getFirstHeader("Location") != null) {
							url = response.getFirstHeader("Location").getValue();
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if(url.toLowerCase().contains("pinterest.com")) {

				CloseableHttpClient httpClient = HttpClientBuilder.create().disableRedirectHandling().build();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = httpClient.execute(get);
					if(response.getFirstHeader("Location") != null) {
						url = response.getFirstHeader("Location").getValue();
					}
				} catch (ClientProtocolException e) {

				} catch (IOException e) {

				} finally {
					try {
						httpClient.close();
					} catch (IOException e) {

					}
				}
			}
		}
		
		return url;
	}

	protected List<String> createdRecipes = null;

	protected List<String> skippedMessages = null;

	protected int recipesCaptured = 0;
	
	/**
	 * Not-captured items are joined with newlines; each skipped item is preceded by one. ["A"] and
	 * ["B"] with 3 captured give "A\nB\nTotal recipes captured: 3".
	 */
	protected final String buildReport(List<String> notCapturedItems, List<String> skippedItems) {

		StringBuffer report = new StringBuffer();
		for (String item : notCapturedItems) {

			if (!report.toString().isEmpty()) {
				report.append("\n");
			}
			report.append(item);
		}

		for (String item : skippedItems) {
			report.append("\n");
			report.append(item);
		}

		report.append("\n");
		report.append("Total recipes captured: " + recipesCaptured);

		return report.toString();
	}
	
	/**
	 * Returns the name unchanged if it is free in the chapter. Returns null if the same-named
	 * recipe's instructions contain the source URL, which fillMissingRecipeFields writes there.
	 * Otherwise it returns the first free numbered name: with "Soup" and "Soup 1" taken, this
	 * gives "Soup 2".
	 */
	private static String findUniqueRecipeName(String recipeName, long chapterId, String sourceUrl) {

		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		
		RecipeDescriptor descriptor = recipeService.findRecipesNameForGivenChapterId(recipeName, chapterId);
		if(descriptor == null) {
			return recipeName;
		}
		String name = recipeName;
		
		if(descriptor != null) {
			Recipe recipe = recipeService.findRecipe(descriptor.getId());
			
			if(recipe != null && recipe.getInstructions() != null && recipe.getInstructions().contains(sourceUrl)) {
				return null;
			}

			for (int index = 1; index <= 1000000; index++) {

				name = recipeName + " " + index;

				descriptor = recipeService.findRecipesNameForGivenChapterId(name,
						chapterId);
				if (descriptor == null) {
					return name;
				}

			}
		}
		return name;
	}

	private CookBook createNewCookBook(String cookBookTitle) {
		
		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		CookBook cookBook = new CookBook();
		cookBook.setTitle(cookBookTitle);
		cookBook.setDescription("");
		
		// The first cookbook gets ordinal 0, and later ones go after the current maximum. The
		// cookbook is read back by name so the caller gets its stored id.
		List<CookBook> cookBooks = cookBookService.findAllCookBooks();
		if(cookBooks.isEmpty() == true) {
			cookBook.setDisplayOrdinal(0.0);
		} else {
			double displayOrderMaxValue = cookBookService.findCookBookDisplayOrderMaxValue();
			cookBook.setDisplayOrdinal(displayOrderMaxValue + 1);
		}
		cookBookService.createCookBook(cookBook, false, SyncOption.SYNC);
		cookBook = cookBookService.findCookBookByName(cookBookTitle);
		return cookBook;
	}

	private Folder createNewChapter(long cookBookId, String chapterName) {
		
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		Folder chapter = null;
		if (chapterName != null && chapterName.isEmpty() == false) {
			// The ordinal is worked out before the name lookup; an existing chapter with this name
			// is returned as it is, and the ordinal goes unused.
			double displayOrdinal = 0.0;
			List<Folder> existingChapters = folderService.findAllFoldersWithParent(cookBookId);
			if (existingChapters.isEmpty() != true) {
				if (existingChapters != null) {
					double maxChapterOrdinal = folderService.getMaxDisplayOrderOfChapterInCookBook(cookBookId);
					displayOrdinal = maxChapterOrdinal + 1;
				}
			}

			chapter = folderService.findChapterByName(chapterName, cookBookId);
			if (chapter == null) {
				chapter = new Folder();
				chapter.setTitle(chapterName);
				chapter.setDescription("");
				chapter.setDisplayOrdinal(displayOrdinal);
				long chapterId = folderService.createFolder(chapter, cookBookId, SyncOption.SYNC);
				chapter = folderService.findFolder(chapterId);
			}
		}
		return chapter;
	}



}
