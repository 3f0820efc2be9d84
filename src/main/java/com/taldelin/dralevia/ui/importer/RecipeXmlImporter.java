/*
 * Reads recipe XML with Jsoup and maps its tags and attributes onto the importer's per-recipe
 * accessors. populate builds a dvo root holding a cookbook and a chapter named after the file,
 * then parses the file and collects every RcpE element. It passes that collection to setTotalFrom
 * and then calls the inherited importRecipe once per RcpE, with the chapter as target. The
 * accessors read attributes and child tags of a recipe element, returning "" where a value is
 * absent or not supported.
 */
package com.taldelin.dralevia.ui.importer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Importer of recipe XML files
 */
public final class RecipeXmlImporter extends AbstractRecipeImporter {

	/**
	 * Returns every IngR element under the recipe, in document order, as a Jsoup Elements list.
	 */
	@Override
	public Object getIngredients(final Document doc, final Element rcpEl) {
		return rcpEl.getElementsByTag("IngR");
	}

	@Override
	public String getIngredientSuffix() {
		return "";
	}

	/*
	 * <IngS name="Ingredients"> <IngL> <IngR name="Apple%fruit%U#"
	 * qty="1.000000" unit="US#" id="20(Apple, all)" fres="false" / <IngR
	 * name="Apple%canned%U#" qty="2.000000" unit="US#" id="20 (Apple, all)"
	 * fres="false" /> <IngR name="Sausage%canned%U#" qty="1.000000" unit="US#"
	 * id="86 (Sausage, all)" fres="false" /> <IPrp> finely chopped </IPrp>
	 */
	@Override
	public String getIngredientName(final Element rcpEl) {
		return rcpEl.attr("name");
	}

	@Override
	public String getIngredientQuantity(final Element rcpEl) {
		return rcpEl.attr("qty");
	}

	@Override
	public String getIngredientMeasure(final Element rcpEl) {
		return rcpEl.attr("unit");
	}

	@Override
	public String getIngredientNotes(final Element rcpEl) {
		// Notes come from the IPrp tag that findTag locates under the element, or "" when it finds
		// none.
		Element preps = findTag(rcpEl, "IPrp");

		if( preps != null ) {
			return preps.text();
		}

		return "";
	}

	@Override
	public String getCookTime(final Element rcpEl) {
		return "";
	}

	@Override
	public String getDescription(final Element rcpEl) {
		// The recipe's author attribute serves as its description.
		return rcpEl.attr("author");
	}

	@Override
	public String getImage(final Document doc, final Element rcpEl, final Document curDoc) {
		// Jsoup's getElementsByTag includes the element itself, so for an RcpE the img attribute
		// is read from rcpEl directly.
		Elements metaData = rcpEl.getElementsByTag("RcpE");
		if( metaData.isEmpty() ) {
			return "";
		}

		String img = metaData.get(0).attr("img");

		if( img == null || img.isEmpty() ) {
			return "";
		}

		// The image path is img resolved against the directory of outputPath, e.g.
		// "/data/book.xml" with "pie.jpg" gives "/data/pie.jpg".
		File xmlRecp = new File(outputPath);

		String abosolutePathImport = xmlRecp.getParent() + File.separator + img;

		return abosolutePathImport;
	}

	/*
	 * <DirS name="Directions"> <DirL> <DirT> In a crock pot, combine all
	 * ingredients and stir well </DirT> <DirT> Cook on high 7 to 9 hours </DirT>
	 * </DirL>
	 */
	@Override
	public String getInstructions(final Document doc, final Element rcpEl) {
		Element dirs = findTag(rcpEl, "DirS");
		if( dirs != null ) {
			// The DirT texts are joined with newlines, so the sample above yields two instruction
			// lines.
			Elements procElements = dirs.getElementsByTag("DirT");
			String result = "";

			for( Element e : procElements ) {
				if( !result.isEmpty() ) {
					result += "\n";
				}

				result += e.text();
			}

			return result;
		}

		return "";
	}

	/*
	 * <PrpT elapsed=""></PrpT> <CkT elapsed=""></CkT>
	 */
	@Override
	public String getPrepTime(final Element rcpEl) {
		Element time = findTag(rcpEl, "PrpT");
		if( time != null ) {
			return time.attr("elapsed");
		}

		return "";
	}

	@Override
	public String getServings(final Element rcpEl) {
		Element servings = findTag(rcpEl, "Serv");
		if( servings != null ) {
			return servings.attr("qty");
		}

		return "";
	}

	@Override
	public String getTitle(final Document doc, final Element rcpEl) {
		return rcpEl.attr("name");
	}

	@Override
	public String getYield(final Element rcpEl) {
		return "";
	}

	@Override
	protected void populate(final String fileToImport, final org.w3c.dom.Document outDoc) {
		File cookbookFile = new File(fileToImport);

		String title = cookbookFile.getName().substring(0, cookbookFile.getName().indexOf("."));

		org.w3c.dom.Element cookbookElem = outDoc.createElement("dvo");
		outDoc.appendChild(cookbookElem);

		org.w3c.dom.Element cookbook = addCookbook(outDoc, cookbookElem, title, "", "");
		org.w3c.dom.Element chapter = addChapter(outDoc, cookbook, title, "", "");

		Document doc = null;

		try {
			FileReader fr = new FileReader(cookbookFile);
			String encoding = null;

			fr.close();

			// With a null charset name Jsoup works out the encoding itself from the content.
			doc = Jsoup.parse(cookbookFile, encoding);

			Elements recipes = doc.getElementsByTag("RcpE");
			// countItems in this class returns the size of this Elements list.
			this.setTotalFrom(recipes, null);

			for( final Element rcpEl : recipes ) {
				this.importRecipe(outDoc, chapter, doc, rcpEl, null);
			}

		} catch( IOException e ) {
			e.printStackTrace();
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
		
		// Any argument other than an Elements list counts as zero recipes.
		if (imports != null && imports instanceof Elements) {
			total += ((Elements) imports).size();
		}
		
		return total;		
	}

	@Override
	public String createDocument() {
		return "";
	}

}
