/*
 * Reads a CSV file into the cookbook XML tree under a single "Larkspur" cookbook: each row is
 * grouped into a chapter by column 2, then each chapter's rows become recipe elements. The row
 * count goes to setTotalFrom, which countItems turns back into the listener's total, and progress
 * advances once per row in the second pass.
 */
package com.taldelin.dralevia.ui.importer;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class CsvCookbookWriter extends CookbookXmlWriter {

@Override
protected final void populate (String sourcePath, Document doc) {
	File targetFile = new File(sourcePath);

	Element cookbookDocElem = doc.createElement("dvo");
	doc.appendChild(cookbookDocElem);

	Element cookbookElem = addCookbook(doc, cookbookDocElem, "Larkspur", "", "");

	CSVReader reader;
	try {
		reader = new CSVReader(new FileReader(sourcePath));

		Map<String,List<String[]>> chapters = new HashMap<>();
		String chapterTitle = "";
		String[] nextLine;
		List<String[]> dataList;
		int totalCount = 0;

		while ((nextLine = reader.readNext()) != null) {
			// A non-empty column 2 switches the chapter and blank cells inherit the last title;
			// for example, rows with "Soups", "", "Salads" put the first two under Soups, while
			// rows before any titled row go under "".
			if (!nextLine[2].isEmpty()) {
				chapterTitle = nextLine[2];
			}

			dataList = new ArrayList<>();

			if (chapters.containsKey(chapterTitle)) {
				dataList = chapters.get(chapterTitle);
			}

			dataList.add(nextLine);
			chapters.put(chapterTitle, dataList);
			totalCount++;
		}

		this.setTotalFrom(totalCount, null);

		// Chapters come from a HashMap, so their order in the output need not follow the file.
		for (String s : chapters.keySet()) {
			Element curChapterElem = addChapter(doc, cookbookElem, s, "", "");
			List<String[]> recData = chapters.get(s);

			for (String[] rdd : recData) {
				String curRecTitle = rdd[9];
				// Rows without a title in column 9 add no recipe but still count toward progress.
				if (curRecTitle != null && !curRecTitle.isEmpty()) {
					String curRecDescription = rdd[1];
					String curRecDirections = rdd[4];
					String curRecYoutubeEmbed = "";		// this will be parsed and put into the recipe directions
					// Column 14 is read only when the row has at least 15 cells. A "watch?v=" link
					// becomes "embed/" and is appended as an iframe after a blank line.
					if (14 <= rdd.length - 1)
						curRecYoutubeEmbed = rdd[14];
					if (curRecYoutubeEmbed != null && !curRecYoutubeEmbed.isEmpty()) {
						if (curRecYoutubeEmbed.contains("watch?v=")) {
							curRecYoutubeEmbed = curRecYoutubeEmbed.replace("watch?v=", "embed/");
						}
						String prefix = (curRecDirections != null && !curRecDirections.isEmpty())? curRecDirections +"\n\n": "";
						curRecDirections = prefix +"<iframe width=\"560\" height=\"315\" src=\""+curRecYoutubeEmbed+"\" frameborder=\"0\" allowfullscreen></iframe>";
					}

					String curRecIngredients = rdd[3];
					String curRecImageDirectory = (13 <= rdd.length - 1)? rdd[13]: "";
					String curRecImageFileName = (17 <= rdd.length - 1)? rdd[17]: "";
					String curRecServings = rdd[6];
					String curRecYield = rdd[8];

					// Control and format characters split the cell, so "flour\nsugar" gives two
					// ingredients and "\r\n" also yields an empty one between them.
					String[] ingredientsArray = curRecIngredients.split("\\p{C}");

					Element curRecipeElem = appendTextElement(curChapterElem, doc, "", "recipe");
					appendTextElement(curRecipeElem, doc, curRecTitle, "title");
					appendTextElement(curRecipeElem, doc, curRecDescription, "description");
					appendTextElement(curRecipeElem, doc, curRecDirections, "instructions");
					appendTextElement(curRecipeElem, doc, curRecServings, "servings");
					appendTextElement(curRecipeElem, doc, curRecYield, "yield");
					
					if (ingredientsArray != null && ingredientsArray.length > 0) {
						for (String ingr : ingredientsArray) {
							appendTextElement(curRecipeElem, doc, ingr, "ingredient");
						}
					}
					
					if (!curRecImageDirectory.isEmpty() && !curRecImageFileName.isEmpty()) {
						// Directory and file name are joined with no separator added.
						appendTextElement(curRecipeElem, doc, curRecImageDirectory +curRecImageFileName, "image");
					}
				}

				this.advanceProgress(1);
			}
		}
		
	}
 catch (FileNotFoundException e) {
	e.printStackTrace();
}
 catch (IOException e) {
}
}

@Override
protected final int countItems (Object source, org.jsoup.nodes.Document[] docs) {
	// Only the boxed row count that populate passes gives a non-zero total.
	if (source!= null && source instanceof Integer)
		return (Integer) source;
	
	return 0;
}
}
