/*
 * Turns a MasterCook text export into the output DOM: one cookbook and one chapter named after the
 * file, then one recipe element per export header line. populate reads the file's lines, in the
 * charset escapeXml finds when it finds one, and hands them to setTotalFrom. It then walks the
 * lines, and at each header reads the title, description and prep lines at fixed offsets below it.
 * After those it reads the column-aligned ingredient table and the instruction lines up to the
 * next header.
 */
package com.taldelin.dralevia.ui.importer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Importer for text files exported from MasterCook.
 */
public final class MasterCookTextImporter extends CookbookXmlWriter {

	/**
	 * Keeps one outer line index x; after each recipe the inner scans move x forward past the
	 * lines they consumed, so the outer loop resumes after that recipe.
	 */
	@Override
	protected void populate(final String fileToImport, final org.w3c.dom.Document outDoc) {
		File cookbookFile = new File(fileToImport);

		// The title is the file name up to its first dot, e.g. "soups.txt" gives "soups"; a name
		// with no dot makes indexOf return -1 and substring throw.
		String title = cookbookFile.getName().substring(0, cookbookFile.getName().indexOf("."));

		org.w3c.dom.Element cookbookElem = outDoc.createElement("dvo");
		outDoc.appendChild(cookbookElem);

		org.w3c.dom.Element chapterElem = addCookbook(outDoc, cookbookElem, title, "", "");
		org.w3c.dom.Element chapter = addChapter(outDoc, chapterElem, title, "", "");

		String encoding;
		List<String> lines;
		try {
			encoding = escapeXml(fileToImport);

			if( encoding == null ) {
				lines = FileUtils.readLines(new File(fileToImport));
			} else {
				lines = FileUtils.readLines(new File(fileToImport), encoding);
			}

			String desc = "";
			String time = "";
			String serving = "";
			String prep = "";
			String ingredient = "";
			String ingr = "";
			String instructions = "";

			List<String> ingredients = new ArrayList<String>();

			// countItems in this class applies the same header test as the loop below to these
			// lines.
			this.setTotalFrom(lines, null);

			for( int x = 0; x < lines.size(); x++ ) {
				String line = lines.get(x);

				// A header line contains "Exported" and "MasterCook" plus "from" or "for"; title,
				// description and prep lines sit 2, 4 and 5 lines below it, so a header within
				// five lines of the end throws IndexOutOfBoundsException.
				if( line.contains("Exported") && (line.contains("from") || line.contains("for")) && line.contains("MasterCook") ) {

					title = lines.get(x + 2).trim();
					desc = lines.get(x + 4).trim();
					prep = lines.get(x + 5).trim();

					// line where the ingredients and instructions lookup starts
					int pos = x + 5;

					// Servings are the characters at indexes 16 to 20 of the prep line, so that
					// line must be at least 21 characters long; time is everything after the
					// 18-character label when the label is present, and keeps "" otherwise.
					serving = prep.substring(16, 21);
					int prepTime = prep.indexOf("Preparation Time :");
					if (prepTime != -1) {						
						time = prep.substring(prepTime + 18);
					}

					boolean done = false;
					for( int y = pos; y < lines.size() && !done; y++ ) {
						String t = lines.get(y);

						// The table header sets column boundaries at the end of "Amount" and at
						// the end of "Measure"; ingredient rows start two lines below it.
						if( t.contains("Amount") && t.contains("Measure") && t.contains("Ingredient") ) {
							pos = y + 2;
							int leftOffset = t.indexOf("Amount") + "Amount".length();
							int rightOffset = t.indexOf("Measure") + "Measure".length();

							String temp = lines.get(y + 1);

							// This splits on single whitespace characters, so five pieces means
							// exactly four separators; boundaries then move to the ends of the
							// first and third pieces.
							String[] ssp = temp.split("[\\s]");
							if( ssp.length == 5 ) {// Amount Measure
													// Ingredient
								leftOffset = temp.indexOf(ssp[0]) + ssp[0].length();
								rightOffset = temp.indexOf(ssp[2]) + ssp[2].length();
							}

							for( int z = pos; z < lines.size(); z++ ) {
								ingredient = lines.get(z);

								// A blank line ends the table: done stops the header search, and x
								// and pos point at that line so the instructions and the outer
								// loop both resume there.
								if( ingredient.isEmpty() ) {
									done = true;
									pos = z;
									x = z;
									break;
								}

								// Each row is cut at the two boundaries, each part is trimmed, and
								// the non-empty parts are joined with single spaces, e.g.
								// boundaries 6 and 17 on "1/2   cup        sugar" give "1/2 cup
								// sugar"; a row shorter than a boundary leaves that part empty.
								ingr = "";
								String ingrLeft = "";
								if( leftOffset <= ingredient.length() ) {
									ingrLeft = ingredient.substring(0, leftOffset).trim();
								}

								String ingrMeas = "";
								if( rightOffset <= ingredient.length() ) {
									ingrMeas = ingredient.substring(leftOffset, rightOffset).trim();
								}
								String ingrRight = "";
								if( rightOffset < ingredient.length() ) {
									ingrRight = ingredient.substring(rightOffset).trim();
								}

								if( ingrLeft != null && !ingrLeft.isEmpty() ) {
									ingr = ingrLeft;
								}

								if( ingrMeas != null && !ingrMeas.isEmpty() ) {
									if( !ingr.isEmpty() ) {
										ingr += " ";
									}

									ingr += ingrMeas;
								}

								if( ingrRight != null && !ingrRight.isEmpty() ) {
									if( !ingr.isEmpty() ) {
										ingr += " ";
									}

									ingr += ingrRight;
								}

								ingredients.add(ingr);
								x = pos;
							}
						}
					}

					// Lines from pos up to the next header, or to the end of the file, are joined
					// with newlines; while instructions is still empty a blank line adds nothing,
					// so the table-ending blank line leaves no leading newline.
					for( int y = pos; y < lines.size(); y++ ) {
						String stop = lines.get(y);

						if( stop.contains("Exported") && (stop.contains("from") || stop.contains("for")) && stop.contains("MasterCook") ) {
							x = pos;
							break;
						}

						if( !instructions.isEmpty() ) {
							instructions += "\n";
						}

						instructions += stop;
					}

					// A recipe with an empty title produces no element and does not advance
					// progress.
					if( title != null && !title.isEmpty() ) {

						org.w3c.dom.Element recipeElem = appendTextElement(chapter, outDoc, "", "recipe");
						appendTextElement(recipeElem, outDoc, title, "title");
						appendTextElement(recipeElem, outDoc, desc, "description");
						appendTextElement(recipeElem, outDoc, instructions, "instructions");
						appendTextElement(recipeElem, outDoc, serving, "servings");
						appendTextElement(recipeElem, outDoc, time, "preptime");

						if( ingredients.size() > 0 ) {
							for( String ingred : ingredients ) {
								appendTextElement(recipeElem, outDoc, ingred, "ingredient");
							}
						}

						this.advanceProgress(1);

						// These three are cleared because they are only appended to or set
						// conditionally, whereas title, desc, prep and serving are reassigned at
						// every header.
						time = "";
						instructions = "";
						ingredients = new ArrayList<String>();
					}
				}
			}

		} catch( IOException e ) {
			// On a read failure the trace is printed and the output keeps whatever cookbook,
			// chapter and recipes were appended before it.
			e.printStackTrace();
		}
	}

	/**
	 * Detects the character set of the given file.
	 * 
	 * @param filePath
	 * @return the detected charset name, or null if none was detected
	 */
	private static String escapeXml(final String filePath) {

		// Streams the whole file through UniversalDetector in 4096-byte chunks; dataEnd must come
		// before getDetectedCharset. A null result, also returned on any I/O error, makes populate
		// use the FileUtils overload without a charset, which uses the platform default.
		byte[] buf = new byte[4096];
		java.io.FileInputStream fis = null;
		try {
			fis = new java.io.FileInputStream(filePath);

			org.mozilla.universalchardet.UniversalDetector detector = new org.mozilla.universalchardet.UniversalDetector(null);

			int nread;
			while( (nread = fis.read(buf)) > 0 ) {
				detector.handleData(buf, 0, nread);
			}

			detector.dataEnd();

			String charset = detector.getDetectedCharset();

			if( charset != null ) {
				return charset;
			}

		} catch( FileNotFoundException e ) {
			e.printStackTrace();
		} catch( IOException e ) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns 0 unless items is a List; every entry is cast to String, and the count is the
	 * entries that pass the same header test populate uses.
	 */
	@Override
	protected int countItems(Object items, org.jsoup.nodes.Document[] doc) {

		int total = 0;

		if (items == null || !(items instanceof List)) {
			return total;
		}

		@SuppressWarnings("rawtypes")
		List lines = (List) items;
		
		for (Object line : lines) {
			String temp = (String)line;
			
			if( temp.contains("Exported") && (temp.contains("from") || temp.contains("for")) && temp.contains("MasterCook") ) {
				total++;
			}			
		}
	
		return total;				
	}

}
