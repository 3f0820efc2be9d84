/*
 * Converts a Cookbook XML file into an output W3C DOM, using jsoup to parse the source. populate
 * finds the Cookbook or Cookbooks element, appends a "dvo" root holding one cookbook, then files
 * each Recipe under the chapter whose ID equals the recipe's CookbookChapterID and passes it to
 * importRecipe. The getter overrides read recipe fields mostly from attributes of a Recipe
 * element. countItems applies the same chapter matching to count recipes. An image is either a
 * path into an Images folder beside the cookbook file or base64 element text decoded into a file.
 */
package com.taldelin.dralevia.ui.importer;

import com.taldelin.dralevia.core.support.FileSupport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * Importer of Cookbook XML files
 */
public final class CookbookXmlImporter extends AbstractRecipeImporter {

	@Override
	public Object getIngredients(final Document doc, final Element element) {
		// getElementsByTag searches all descendants, so ingredients nested inside
		// RecipeIngredientGroup elements are returned along with ungrouped ones.
		Elements elements = element.getElementsByTag("RecipeIngredient");
		if( !elements.isEmpty() ) {
			return elements;			
		}
		
		// Without ingredient elements, the Comments text is returned as a String rather than
		// Elements, so callers must check the returned type.
		String notes = element.attr("Comments");
		if( notes != null ) {
			return notes;
		}
		
		return elements;
	}

	@Override
	public String getIngredientSuffix() {
		return "";
	}

	/*
	 * <RecipeCategory name="Appetizers" number="0" Keyword="" />  
	 * 
	 * <dt:dt>bin.base64</dt:dt>
	 * <RecipeCategory name="Beverages" number="0" Keyword="" /></RecipeCategories>
	 * <RecipeImages>
	 * <RecipeImage Order="0" Caption="" FileName="Beef Stroganoff.jpeg" />
	 * <RecipeImage>
	 * <dt:dt>bin.base64</dt:dt>
	 * <RecipeInstructions>
	 * <RecipeIngredients>
	 * <RecipeIngredient Unit="Cup" Quantity="" Ingredient="Yogurt low-fat" FilterOut="false" OptionalText="" OptionallyIncluded="false" DaySpecifier="1" SortCode="F6FF9A6A" ExternalCode="4247" FixedWidthText="  2  * cups Yogurt low-fat" Comments=""/>
	 * Another Group
	 * <RecipeIngredientGroups>
	 * <RecipeIngredientGroup GroupName="Another Group" DaySpecifier="1">
	 * <RecipeIngredient Unit="" Quantity="7" Ingredient="Eggs, large, raw" FilterOut="false" OptionalText="" OptionallyIncluded="false" DaySpecifier="1" SortCode="0FB3FE6F" ExternalCode="e330" FixedWidthText="  7    Eggs, large, raw" Comments=""/> 
	 */
	@Override
	public String getIngredientQuantity(final Element element) {
		// May be empty; in the sample above Unit is "Cup" while Quantity is "".
		return element.attr("Quantity");
	}

	@Override
	public String getIngredientMeasure(final Element element) {
		return element.attr("Unit");
	}

	@Override
	public String getIngredientNotes(final Element element) {
		return "";
	}

	@Override
	public String getCookTime(final Element element) {
		if( element.hasAttr("CookingTime") && !element.attr("CookingTime").isEmpty() ) {
			return element.attr("CookingTime");
		}

		return "";
	}

	@Override
	public String getDescription(final Element element) {
		return element.attr("RecipeTypes");
	}

	@Override
	public String getImage(final Document doc, final Element element, final Document recipXmlDoc) {
		String filename = "";
		Elements imgElements = element.getElementsByTag("RecipeImages");
		// The parent directory of this path is where the Images folder is looked for.
		File cookbookFile = new File(doc.baseUri());

		// When there is no RecipeImages element, extractEmbeddedImage searches for RecipeImage
		// elements anywhere in the recipe instead.
		if( imgElements != null && imgElements.size() > 0 ) {
			for( Element e : imgElements ) {
				Elements imagesElements = e.getElementsByTag("RecipeImage");

				if( imagesElements != null && imagesElements.size() > 0 ) {
					for( Element img : imagesElements ) {
						// A non-empty FileName wins and gives, for example, "<cookbook
						// dir>/Images/Beef Stroganoff.jpeg", with no check that the file exists.
						filename = img.attr("FileName");
						if( filename != null && !filename.isEmpty() ) {
							return cookbookFile.getParent() + File.separator + "Images" + File.separator + filename;
						}

						// An image without a FileName but marked bin.base64 carries its bytes as
						// element text; otherwise the next RecipeImage is tried.
						String type = img.attr("dt:dt");
						if( type != null && type.equals("bin.base64") ) {
							byte[] decodedBytes = Base64.decodeBase64(img.text());

							FileOutputStream os = null;
							// The name comes from the recipe Name and FileType, e.g. Name "Stew"
							// and FileType "jpeg" give "Images/Stew.jpeg".
							filename = cookbookFile.getParent() + File.separator + "Images" + File.separator
									+ element.attr("Name") + "." + img.attr("FileType");
							try {
								File imagesFolder = new File(cookbookFile.getParent() + File.separator + "Images");
								// The canonical-path check stops a Name containing "../" from
								// writing outside the Images folder; such an image yields "" and
								// nothing is written.
								if( !isInsideFolder(imagesFolder, new File(filename)) ) {
									return "";
								}
								os = new FileOutputStream(filename);
								os.write(decodedBytes);
							} catch( FileNotFoundException e1 ) {
								e1.printStackTrace();
								return "";
							} catch( IOException e1 ) {
								e1.printStackTrace();
								return "";
							} finally {
								if( os != null ) {
									try {
										os.close();
									} catch( IOException e1 ) {
										e1.printStackTrace();
									}
								}
							}

							// Reached only after the bytes were written; every failure above
							// returns "".
							return filename;
						}
					}
				}

				// only the first RecipeImages element is examined
				return "";
			}

			return "";
		}

		return extractEmbeddedImage(element);
	}

	/**
	 * Retrieves an embedded image from inside a recipe and stores it in a temp
	 * file.
	 * 
	 * @param rcp
	 * @return absolute path of temp file
	 */
	private static String extractEmbeddedImage(final Element rcp) {
		Elements imagesElements = rcp.getElementsByTag("RecipeImage");
		if( imagesElements.isEmpty() ) {
			return "";
		}

		for( Element img : imagesElements ) {
			if( img.hasAttr("dt:dt") && img.attr("dt:dt").equals("bin.base64") ) {
				Base64 codec = new Base64();
				byte[] decodedBytes = codec.decode(img.text());

				FileOutputStream os = null;
				try {
					// A timestamp plus the FileType extension names the file, e.g.
					// "1700000000000.png".
					String tmpName = System.currentTimeMillis() + "." + img.attr("FileType");
					// Comparing with getName rejects a FileType that holds a path separator, e.g.
					// "png/x", since the name would then differ.
					if( !new File(tmpName).getName().equals(tmpName) ) {
						return "";
					}
					// FileSupport.getTempFile supplies the File that receives the bytes; its
					// absolute path is returned.
					File tmp = FileSupport.getTempFile(tmpName);

					os = new FileOutputStream(tmp);
					os.write(decodedBytes);
					os.flush();

					return tmp.getAbsolutePath();
				} catch( FileNotFoundException e1 ) {
					// After a failure, execution leaves the try and reaches the return "" below.
					e1.printStackTrace();
				} catch( IOException e1 ) {
					e1.printStackTrace();
				} finally {
					if( os != null ) {
						try {
							os.close();
						} catch( IOException e1 ) {
							e1.printStackTrace();
						}
					}
				}
			}

			// only the first image is examined
			return "";
		}

		return "";
	}

	/*
	 * <ProcedureText> True Dried Fruit Beef Stroganoff. </ProcedureText>
	 * <ProcedureText> </ProcedureText> <ProcedureText> Heat a heavy skillet
	 * until moderately hot. </ProcedureText> <ProcedureText> Add fat back;
	 * stir-fry for 3 to 5 minutes until crisp and brown. </ProcedureText>
	 * <ProcedureText> Drain fat from skillet and reserve. </ProcedureText>
	 * <ProcedureText> <ProcedureText> In same skillet, saute butterflied beef,
	 * in 2 tablespoons fat, stirring so beef cooks evenly. </ProcedureText>
	 * <ProcedureText> Stir in leftover sauce along with Worcestershire sauce,
	 * soysauce and garlic. </ProcedureText>
	 * 
	 * @param doc
	 * @param rcpXmlElem
	 * @return
	 */
	@Override
	public String getInstructions(final Document doc, final Element rcpXmlElem) {
		Elements procElements = rcpXmlElem.getElementsByTag("ProcedureText");
		String result = "";

		// Lines join with "\n", never with a leading newline: texts "A", "", "B" give "A\n\nB",
		// while an empty first text adds nothing.
		for( Element e : procElements ) {
			if( !result.isEmpty() ) {
				result += "\n";
			}

			result += e.text();

		}

		return result;
	}

	@Override
	public String getPrepTime(final Element element) {
		if( element.hasAttr("PreparationTime") && !element.attr("PreparationTime").isEmpty() ) {
			return element.attr("PreparationTime");
		}

		return "";
	}

	@Override
	public String getServings(final Element element) {
		if( element.hasAttr("Servings") && !element.attr("Servings").isEmpty() ) {
			return element.attr("Servings");
		}

		return element.attr("Servings");
	}

	@Override
	public String getTitle(final Document doc, final Element element) {
		return element.attr("Name");
	}

	@Override
	public String getYield(final Element element) {
		return element.attr("Yield");
	}

	@Override
	protected void populate(final String fileToImport, final org.w3c.dom.Document outDoc) {
		File cookbookFile = new File(fileToImport);

		Document doc = null;

		try {
			// An IOException here is printed and rethrown unchecked by the catch below.
			doc = Jsoup.parse(cookbookFile, "utf-8");

			// If neither root element is found, nothing is added to outDoc.
			Element cookbookXmlElem = findTag(doc, "Cookbook");
			if( cookbookXmlElem == null ) {
				cookbookXmlElem = findTag(doc, "Cookbooks");
			}
			if( cookbookXmlElem == null ) {
				return;
			}

			org.w3c.dom.Element cookbookElem = outDoc.createElement("dvo");
			outDoc.appendChild(cookbookElem);

			// escapeXml turns a missing or empty Name into "NO NAME".
			final String cookbookTitle = escapeXml(cookbookXmlElem.attr("Name"));
			org.w3c.dom.Element cookbook = addCookbook(outDoc, cookbookElem, cookbookTitle, "", "");

			// Falls back to CookbookChapters elements when no CookbookChapter is present.
			Elements chapters = doc.getElementsByTag("CookbookChapter");
			if( chapters.isEmpty() ) {
				chapters = doc.getElementsByTag("CookbookChapters");
			}

			if( chapters.isEmpty() ) {
				// With no chapter elements, one chapter named after the cookbook with ID "0" is
				// made, so recipes whose CookbookChapterID is "0" are still imported.
				Element defaultChapter = new Element(Tag.valueOf("chapter"), "");
				defaultChapter.attr("Name", cookbookXmlElem.attr("Name"));
				defaultChapter.attr("ID", "0");

				chapters.add(defaultChapter);
			}

			if( chapters == null ) {
				return;
			}

			// Given the same chapters and document that the loop below walks.
			setTotalFrom(chapters, new Document[] { doc });

			for( final Element chapter : chapters ) {
				org.w3c.dom.Element chapterElem = this.addChapter(outDoc, cookbook, escapeXml(chapter.attr("Name")), "", "");
				String id = chapter.attr("ID");

				// Every chapter rescans all recipes, so a recipe whose CookbookChapterID matches
				// no chapter ID is skipped and one matching two chapters is imported twice.
				Elements recipes = doc.getElementsByTag("Recipe");
				for( final Element rcpEl : recipes ) {
					if( id.equals(rcpEl.attr("CookbookChapterID")) ) {
						this.importRecipe(outDoc, chapterElem, doc, rcpEl, null);
					}
				}
			}

		} catch( IOException e ) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}


	/**
	 * counts the number of recipes to import
	 * @param imports
	 * @return
	 */
	@Override
	protected int countItems(final Object imports, final Document[] docs) {
		int total = 0;

		// Returns 0 unless docs is non-empty and imports is an Elements list.
		if (docs == null || docs.length <= 0 ||
				imports == null || !(imports instanceof Elements)) {
			return total;
		}

		Elements chapters = (Elements) imports;

		// Uses the same ID match as populate, so the count equals the number of importRecipe calls
		// for one document.
		for (Document doc : docs) {
			for( final Element chapter : chapters ) {
				String id = chapter.attr("ID");

				Elements recipes = doc.getElementsByTag("Recipe");
				for( final Element rcpEl : recipes ) {
					if( id.equals(rcpEl.attr("CookbookChapterID")) ) {
						total++;					
					}
				}
			}
		}

		return total;
	}

	private static boolean isInsideFolder(final File folder, final File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Appending the separator keeps "/a/Images2/x" from counting as inside "/a/Images".
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private static String escapeXml(final String limit) {
		// Returns "NO NAME" for null or empty input and the value unchanged otherwise.
		if( limit == null || limit.isEmpty() ) {
			return "NO NAME";
		}

		return limit;
	}

	@Override
	public String getIngredientName(Element element) {
		return element.attr("Ingredient");
	}

	@Override
	public String createDocument() {
		return "";
	}

}
