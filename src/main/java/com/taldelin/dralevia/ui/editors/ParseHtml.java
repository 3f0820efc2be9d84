/*
 * Parses raw HTML strings by finding fixed markup snippets with indexOf and substring and
 * stripping tags with a non-greedy regex. parseSearchResults walks a results page heading by
 * heading and builds one InternetSearch per heading, using the private static extractors for the
 * image, title, description and ingredient text. parseRecipe builds a Recipe from a recipe page by
 * combining getRecipeTitle, parseIngredients and parseInstructions with prep and cook times cut
 * out between header tags. Each method works only on the strings passed in. Most failures are
 * caught and printed or swallowed, which leaves earlier values or defaults in place.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.InternetSearch;
import com.taldelin.dralevia.core.model.Recipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The class has no fields, so one instance can serve any number of calls.
 */
public class ParseHtml {
	
	
	/**
	 * Each pass consumes one result heading and then cuts strSearchResult past its "</h3>", so
	 * later extractors only see text after that heading. The offsets 14, 9 and 5 are the lengths
	 * of the heading tag, the href prefix and "</h3>". If the page has no heading, or the input is
	 * null, the first substring throws and an empty list is returned. Any later exception returns
	 * the results gathered so far.
	 */
	public final List parseSearchResults(String strSearchResult){
		String strRating = "";
		int resultForCount = 0;
		int subStringIDX   = 0;
		InternetSearch iSearch;
		String strURL = "";
		String strSubstring = "";
		String strDisplayPage = "";
		String strImageURL = "";
		String strPageTitle = "";
		String strPageDesc = "";
		String strIngredientInfo = "";
		boolean flag = false;
		List<InternetSearch> internetSearches = new ArrayList<InternetSearch>();
		try{
			flag = true;			
			while (flag){
				iSearch = new InternetSearch();					
				String strPageURL = null;
				strDisplayPage = "";
				subStringIDX = strSearchResult.indexOf("<h3 class=\"r\">");
				resultForCount = strSearchResult.indexOf("</h3>");
				// The end index stops one character before "</h3>". For a heading like <a
				// href="u">Pie</a></h3> this leaves "...Pie</a", which is why getPageTitle removes
				// "</a".
				strSubstring = strSearchResult.substring(subStringIDX + 14, resultForCount -1);				
				strSearchResult = strSearchResult.substring(resultForCount +5);				
				subStringIDX = strSubstring.indexOf("<a href=\"");
				String strLink = strSubstring.substring(subStringIDX +9);				
				resultForCount = strLink.indexOf("\"");				
				// the title starts after the first '>' of the whole heading, not of the link
				int titleIDX = strSubstring.indexOf(">");
				strURL = strLink.substring(0, resultForCount);				
				if (strURL != null && strURL.length() > 0){
					iSearch.setPageURL(strURL); 					
					strPageURL = strURL;
				} else {
					iSearch.setPageURL(""); 					
				}								
				String strParsedURL = "";
				if (strPageURL != null && strPageURL.length() > 0){					
					strParsedURL = strPageURL.replace("http", "");
					strParsedURL = strParsedURL.replace("https", "");
					strParsedURL = strParsedURL.replace("//", "");
					strParsedURL = strParsedURL.replace(":", "");
					String [] strResults = null;
					strResults = strParsedURL.split("/");
					if (strResults[0] != null && strResults[0].length() > 0){
						strDisplayPage = strResults[0];
						strDisplayPage = strDisplayPage.replace("www.", "");						
					}					
				}
				System.out.println("Display Page Url=======>"+strDisplayPage);
				if (strDisplayPage != null && strDisplayPage.length() > 0){
					iSearch.setPageDisplayURL(strDisplayPage);
				} else {
					iSearch.setPageDisplayURL(""); 					
				}			
				// This gets the remaining page after the current heading, so the match is the
				// first <img src= anywhere after it.
				strImageURL = getImageURL(strSearchResult);
				if (strImageURL!= null && strImageURL.length() > 0){
					iSearch.setImageUrl(strImageURL);
				} else {
					iSearch.setImageUrl(""); 					
				}
				strPageTitle = getPageTitle(strSubstring,titleIDX);
				if (strPageTitle!= null && strPageTitle.length() > 0){
					iSearch.setPageTitle(strPageTitle);
				} else {
					iSearch.setPageTitle(""); 
				}
				
				try{
					if(strSearchResult.indexOf("<div class=\"f kb\">") != -1){
						// The rating is the text between the first <div class="f kb"> (18
						// characters) and the first <span class=st> in the remaining page, with
						// tags removed. If the span is missing or comes before the div, substring
						// throws and the rating is left unset on this entry.
						strRating = strSearchResult.substring(strSearchResult.indexOf("<div class=\"f kb\">") +18,strSearchResult.indexOf("<span class=st>"));						
						strRating = strRating.replaceAll("\\<.*?\\>", "");						
						iSearch.setRatingInfo(strRating);
					}else{
						iSearch.setRatingInfo("");
					}
				}catch(Exception _exc){
				}					
				
				// At this point subStringIDX still holds the position of the href prefix inside
				// the heading. getPageDesc skips that many characters plus 15 past the span start.
				strPageDesc = getPageDesc(strSearchResult, subStringIDX);
				if (strPageDesc!= null && strPageDesc.length() > 0){
					iSearch.setPageDescription(strPageDesc);
				} else {
					iSearch.setPageDescription(""); 
				}
				
				strIngredientInfo = getIngredientInfo(strSearchResult);
				if (strIngredientInfo!= null && strIngredientInfo.length() > 0){
					iSearch.setIngredientInfo(strIngredientInfo);
				} else {
					iSearch.setIngredientInfo(""); 
				}
				
				internetSearches.add(iSearch);				
				// The loop repeats only while another result heading remains in the trimmed text.
				if( strSearchResult.indexOf("<h3 class=\"r\">") != -1){
					flag = true;
				}else{
					flag = false;
				}					
			}
			return internetSearches;	
		} catch(Exception  exception){
			System.out.println((new StringBuilder("Exception: ")).append(exception).toString());
		}
	 return internetSearches;
 }
	
	/**
	 * This takes a fixed 50-character window after the 27-character itemreviewed span tag and cuts
	 * it at the first "<". If fewer than 77 characters follow the tag start, substring throws and
	 * "" is returned. Null input also yields "".
	 */
	private static String getRecipeTitle(String htmlAllReciepes){
		String strISearchRecipeTitle = "";
		String strISearchRecipeTitleTag = "";		
		strISearchRecipeTitleTag = "<span class=\"itemreviewed\">";
		String strTemp = "";
		try{			
			if(htmlAllReciepes != null && htmlAllReciepes.indexOf(strISearchRecipeTitleTag) != -1){	            
	            strTemp = htmlAllReciepes.substring(htmlAllReciepes.indexOf(strISearchRecipeTitleTag) + 27, htmlAllReciepes.indexOf(strISearchRecipeTitleTag)+ (27+50));
	            if(strTemp.indexOf("<") != -1){
		            String strRecipeTemp = strTemp.substring(0, strTemp.indexOf("<"));
		            strISearchRecipeTitle = strRecipeTemp;
	            } else {
	            	strISearchRecipeTitle = strTemp;
	            }
	            
	        }
	    }catch(Exception _ex){
	    }		
		
		return strISearchRecipeTitle.trim();
	}
	
	/**
	 * This returns the text after the given index plus one, with em, bold and trailing "</a"
	 * markup removed. For example, <a href="u">Best <b>Pie</b></a with the index on the first ">"
	 * gives "Best Pie". If the index is out of range, the trace is printed and "" is returned.
	 */
	private static String getPageTitle(String strPageTitle,int resultForCount){
		String strPageTitleTag = "";
		try{
			strPageTitleTag = strPageTitle.substring(resultForCount +1);
			strPageTitleTag = strPageTitleTag.replaceAll("<em>", "");
			strPageTitleTag = strPageTitleTag.replaceAll("</em>", "");
			strPageTitleTag = strPageTitleTag.replaceAll("</a", "");
			strPageTitleTag = strPageTitleTag.replaceAll("<b>", "");
			strPageTitleTag = strPageTitleTag.replaceAll("</b>", "");			
		} catch(Exception  exception){
			exception.printStackTrace();
		}
		return strPageTitleTag;		
 	}
	
	/**
	 * The result runs from <img src= up to the first "</a>" in the whole string, so it holds the
	 * tag markup rather than a bare URL. If "</a>" comes before the image, the exception is
	 * printed and "" is returned.
	 */
	private static String getImageURL(String strImageURL){
		String strURL = "";
		try{
			if(strImageURL.indexOf("<img src=") != -1){
				strURL = strImageURL.substring(strImageURL.indexOf("<img src="), strImageURL.indexOf("</a>"));	
			}
		} catch (Exception execption){
			execption.printStackTrace();
		}
		return strURL;		
 	}
	
	/**
	 * This first cuts from the first <span class=st> to the first <br></span>, then drops
	 * resultForCount plus 15 characters, 15 being the span tag's length. If the first cut fails,
	 * "" is returned. If only the second fails, the uncut span text is returned.
	 */
	private static String getPageDesc(String strPageDesc,int resultForCount){
		String strPageDescTag = "";
		try{
			strPageDescTag = strPageDesc.substring(strPageDesc.indexOf("<span class=st>"),strPageDesc.indexOf("<br></span>"));
			strPageDescTag = strPageDescTag.substring(resultForCount + 15);
			strPageDescTag = strPageDescTag.replaceAll("<em>", "");
			strPageDescTag = strPageDescTag.replaceAll("</em>", "");					
		} catch(Exception e){

		}
		return strPageDescTag;		
 	}
	
	/**
	 * This takes the characters from 39 to 110 past the first <span class=f>, strips whole tags,
	 * and then cuts at any "<" left over from a tag split by the window edge. If fewer than 110
	 * characters follow the span, substring throws and "" is returned.
	 */
	private static String getIngredientInfo(String strIngredientInfo){
		String strIngredientInfoTag = "<span class=f>";
		String strPageIngredientInfoTag = "";
		String strTemp = "";
		String strStartTag = "<span class=f>";
		if(strIngredientInfo.indexOf(strIngredientInfoTag) != -1){				
            try{            	
            	strTemp = strIngredientInfo.substring(strIngredientInfo.indexOf(strStartTag)+39, strIngredientInfo.indexOf(strStartTag)+110);
            	strTemp = strTemp.replaceAll("\\<.*?\\>", "");
            	if(strTemp.indexOf("<") != -1){
            		strPageIngredientInfoTag = strTemp.substring(0, strTemp.indexOf("<"));	
            	} else {
            		strPageIngredientInfoTag = strTemp;
            	}
            }catch(Exception _ex){
            }            
        }
        return strPageIngredientInfoTag;		
 	}
	
	/**
	 * Fields are filled in order. Any exception, such as a missing end marker or a non-numeric
	 * time, is printed and the recipe is returned with only the fields set before it. Ingredients
	 * are attached only near the end. Yield is always "8" and serves is always 1 on the normal
	 * path.
	 */
	public final Recipe parseRecipe(String htmlAllReciepes,String strURL){
		Recipe recipe = new Recipe();
		StringBuffer buffer = new StringBuffer();
		try{
			String strRecipe = "";
			List ingredients;
	        strRecipe = getRecipeTitle(htmlAllReciepes);
			if(strRecipe != null && strRecipe.length() > 0){
				recipe.setTitle(strRecipe);  
			} else {
				recipe.setTitle("");  
			}
			ingredients = parseIngredients(htmlAllReciepes);
			buffer.append(parseInstructions(htmlAllReciepes));
			String strDisplayPage = "";
			String strParsedURL = "";
			// The same host derivation as in parseSearchResults is used to build the link text for
			// the source line.
			if (strURL != null && strURL.length() > 0){
				strParsedURL = strURL.replace("http", "");
				strParsedURL = strParsedURL.replace("https", "");
				strParsedURL = strParsedURL.replace("//", "");
				strParsedURL = strParsedURL.replace(":", "");
				String [] strResults = null;
				strResults = strParsedURL.split("/");
				if (strResults[0] != null && strResults[0].length() > 0){
					strDisplayPage = strResults[0];
					strDisplayPage = strDisplayPage.replace("www.", "");
				}
			}
			// The source link is appended directly after the instruction steps, which each end in
			// a blank line.
			buffer.append("Source: <a href=\""+strURL+"\">"+strDisplayPage+"</a>");	            
            String strRecipePrepTime = "";
            String strRecipeTemp = "";	    	      
	    	strRecipeTemp = htmlAllReciepes;	    	
	    	String strRecipeStartTag = "<h5 id=\"ctl00_CenterColumnPlaceHolder_recipe_h5Prep\">";
	    	String strRecipeEndTag = "<h5 id=\"ctl00_CenterColumnPlaceHolder_recipe_h5Cook\"";	    	
	    	// The prep time is the text from the prep header up to the cook header, with the label
	    	// and tags removed. For example, "<h5 ...>Prep Time: 15 Minutes</h5>" trims to "15
	    	// Minutes". If the cook header is missing, the end index is -1 and substring throws.
	    	if(( strRecipeTemp != null) && ( strRecipeTemp.indexOf(strRecipeStartTag) != -1)){
	    		int iStartingIndex = strRecipeTemp.indexOf(strRecipeStartTag);
	    		int iEndingIndex = strRecipeTemp.indexOf(strRecipeEndTag);	    		
	    		strRecipePrepTime = strRecipeTemp.substring(iStartingIndex,iEndingIndex);
	    		strRecipePrepTime = strRecipePrepTime.replaceAll("Prep Time:", "");
	    		strRecipePrepTime = strRecipePrepTime.replaceAll("\\<.*?\\>", "");
	    	}	    	
	    	strRecipePrepTime = strRecipePrepTime.trim();	    	
		    String strCookingTime = "";
	    	String strCookingTemp = "";	    	  
	    	strCookingTemp = htmlAllReciepes;	    	
	    	String strStartTemp = "<h5 id=\"ctl00_CenterColumnPlaceHolder_recipe_h5Cook\"";
	    	String strEndTemp = "<h5 id=\"ctl00_CenterColumnPlaceHolder_recipe_h5Ready\"";	    	
	    	if(( strCookingTemp != null) && ( strCookingTemp.indexOf(strStartTemp) != -1)){
	    		int iStartingIndex = strCookingTemp.indexOf(strStartTemp);
	    		int iEndingIndex = strCookingTemp.indexOf(strEndTemp);	    		
	    		strCookingTime = strCookingTemp.substring(iStartingIndex,iEndingIndex);
	    		strCookingTime = strCookingTime.replaceAll("Cook Time:", "");
	    		strCookingTime = strCookingTime.replaceAll("\\<.*?\\>", "");	    		
	    	}
	    	strCookingTime = strCookingTime.trim();
			// Only the first space-separated token is parsed. "15 Minutes" gives 15, and "1 Hr 30
			// Min" gives 1. A non-numeric first token throws NumberFormatException, which skips
			// every later field.
			if (strRecipePrepTime != null && strRecipePrepTime.length() > 0){
				String [] strPrepTimeTemp = null;
				strPrepTimeTemp = strRecipePrepTime.split(" ");  	
				recipe.setPrepTime(Integer.parseInt(strPrepTimeTemp[0]));
				recipe.setPrepTimeConvertedString(Integer.parseInt(strPrepTimeTemp[0]));
				recipe.setPrepTimeString(strPrepTimeTemp[0]);
			} else {
				// When no time is found, only the numeric field is set to 0; the string forms are
				// not touched.
				recipe.setPrepTime(0);
			}
			if (strCookingTime != null && strCookingTime.length() > 0){
				String [] strCookTimeTemp = null;
				strCookTimeTemp = strCookingTime.split(" ");
				recipe.setCookTime(Integer.parseInt(strCookTimeTemp[0]));
				recipe.setCookTimeConvertedString(Integer.parseInt(strCookTimeTemp[0]));
				recipe.setCookTimeString(strCookTimeTemp[0]);
			} else {
				recipe.setCookTime(0);
			}
			String strRecipeServe = "8";
			recipe.setYield(strRecipeServe);		    		    
			recipe.setIngredients(ingredients);	
			recipe.setServes(1);
			if(buffer.length() > 0){
				recipe.setInstructions(buffer.toString());
			}
	    	
	    	
	    }catch(Exception  exception){
	    	System.out.println((new StringBuilder("Exception: ")).append(exception).toString());
	    }
		return recipe;
	}
	
	/**
	 * The ingredient section lies between the ingredients div (51 characters) and the
	 * recipe-details div. If either marker is missing, substring throws and an empty list is
	 * returned.
	 */
	private List parseIngredients(String htmlAllReciepes){
		List ingredients = new ArrayList();			
		String strIngredientTag = "<li class=\"plaincharacterwrap ingredient\">";

		try{
			String ingredientString = "";
			String sTemp="";
			String rawItem="";
			Amount ngAmount;
			ingredientString = htmlAllReciepes.substring(htmlAllReciepes.indexOf("<div class=\"ingredients\" style=\"margin-top: 10px;\">") + 51, htmlAllReciepes.indexOf("<div class=\"recipe-details-lg\">"));		
			boolean flag = true;			
			while (flag) {				
				if(ingredientString.indexOf(strIngredientTag) != -1){
					// Each item runs from the first ingredient li to the first "</li>" in the
					// remaining section.
					sTemp = ingredientString.substring(ingredientString.indexOf(strIngredientTag), ingredientString.indexOf("</li>")+5);	
					rawItem = sTemp;
					// Parentheses are escaped here because the first token is later used as a
					// regex in replaceAll. They are turned back once the quantity is split off.
					sTemp = sTemp.replace("(", "\\(");
					sTemp = sTemp.replace(")", "\\)");
					sTemp = sTemp.replace("&nbsp;", "");					
		            sTemp = sTemp.replaceAll("\\<.*?\\>", "");             
		            sTemp = sTemp.trim();
		            if (sTemp.length() > 0){	
		            	System.out.println("Ingredient====>"+sTemp);
		            	Ingredient ingredient = null;
		            	String strMeasureIngredient = sTemp;
		            	String[] sMeasureArray = null;
		            	String strOtherThanMeasure = "";
		            	if((strMeasureIngredient = strMeasureIngredient.trim()) != null && strMeasureIngredient.length() > 0){
		            		// The first whitespace token becomes the quantity, and every
		            		// occurrence of it is removed to form the prequalifier. For example,
		            		// "2 cups flour" gives quantity "2" and prequalifier " cups flour".
		            		sMeasureArray = strMeasureIngredient.split("\\s+");
		            		if( sMeasureArray.length > 0){
		            			ingredient = new Ingredient();
		    	                ngAmount = new Amount();
		    	                if(sMeasureArray[0] != null){
		    	                	ngAmount.setQuantityString(sMeasureArray[0]);
		    	                	ingredient.setAmount(ngAmount);
		    	                }	    	                
		    	                strOtherThanMeasure = strMeasureIngredient.replaceAll(sMeasureArray[0], "");
		    	                strOtherThanMeasure = strOtherThanMeasure.replace("\\(", "(");
		    	                strOtherThanMeasure = strOtherThanMeasure.replace("\\)", ")");
		    	                ingredient.setPreQualifier(strOtherThanMeasure);
		            		}		            		
		            	}		            	
		            	ingredients.add(ingredient);
		            }
		            // remove the processed item literally so the loop always advances
		            ingredientString = ingredientString.replace(rawItem, "");
					flag = true;										
				}else{
					flag = false;
				}
			}
			return ingredients;
		} catch (Exception exception){
			System.out.println((new StringBuilder("Exception: ")).append(exception).toString());
		}
	        
        return ingredients;
    }
	
	/**
	 * The text between the directions div and the recipe-details div is consumed one <li> at a
	 * time, and each step's tag-stripped text is appended followed by a blank line. For example,
	 * <li>Mix.</li><li>Bake.</li> yields "Mix.\n\nBake.\n\n". Null input or a missing directions
	 * div gives "".
	 */
	private static String parseInstructions(String htmlAllReciepes)
    {
        String directionStartTag = "<div class=\"directions\"";
        StringBuffer startBuffer = new StringBuffer();
        String sTmp = "";
        if(( htmlAllReciepes != null) && ( htmlAllReciepes.indexOf(directionStartTag) != -1))
        {
        	// If the recipe-details div is missing, substring throws here. The exception is not
        	// caught in this method and reaches the catch in parseRecipe.
        	String startSection = htmlAllReciepes.substring(htmlAllReciepes.indexOf(directionStartTag), htmlAllReciepes.indexOf("<div class=\"recipe-details-lg\">"));
            boolean flag = true;
            while(flag) 
                if(startSection.indexOf("<li>") != -1)
                {
                    sTmp = startSection.substring(startSection.indexOf("<li>"), startSection.indexOf("</li>") + 5);
                    // replace removes every identical copy of the step, so duplicate steps are
                    // appended only once and the loop always advances.
                    startSection = startSection.replace(sTmp, "");
                    startBuffer.append(sTmp.replaceAll("\\<.*?\\>", "").trim());
                    startBuffer.append("\n\n");
                    sTmp = "";
            } else
            {
                flag = false;
            }
        }
        return startBuffer.toString();
    }
}
