package com.taldelin.dralevia.ui.html.layouts;

import java.io.File;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 * Parses recipe content laid out with centered classes (author, hang, noindent, center*).
 */
public final class CenteredLayoutParser extends LayoutParser {

   private Document document = null;
   /**
    * @param doc the parsed HTML document
    */
   public CenteredLayoutParser(Document doc) {
      document = doc;
   }

   /**
    * Handles the specific tip content extraction for the CENTER layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#getTip(org.jsoup.nodes.Element)
    */
   @Override
   public String getTip(final Element section) {
      // The tip is the author text followed on a new line by the first "center" text.
      String tip  = getFirstClassText(section, "author");
      String servings = getFirstClassText(section, "center");
      
      // Either part may be null; with no author text the result is the "center" text alone.
      if( tip != null && !tip.isEmpty() ) {
         tip += "\n" + servings; 
      } else {
         tip =  servings;
      }    
      
      return tip;
   }
   
   /**
    * Handles the specific ingredients content extraction for the CENTER layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#getIngredients(org.jsoup.nodes.Element)
    */
   @Override
   public String getIngredients(final Element section) {
      return getJoinedClassText(section, "hang");
   }
   
   /**
    * Handles the specific directions content extraction for the CENTER layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#getDirections(org.jsoup.nodes.Element)
    */
   @Override
   public String getDirections(final Element section) {
      // get each nested content and join into a single displayable content.
      String noindent = getJoinedClassText(section, "noindent");
      // Non-empty center2 text goes after the noindent text, on its own line only when noindent
      // has content.
      String center2 = getJoinedClassText(section, "center2");
      
      if( center2 != null && !center2.isEmpty() ) {
         if( noindent != null && !noindent.isEmpty() ) {
            noindent += "\n";
         }
         noindent += center2;
      }      

      return noindent;
   }
   
   /**
    * Handles the specific title content extraction for the CENTER layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#getTitle(org.jsoup.nodes.Element)
    */
   @Override
   public String getTitle(final Element section) {
      // The first element carrying an href is taken as the title; null means none exists.
      Elements titles = section.getElementsByAttribute("href");
      if( titles.isEmpty() ) {
         return null;
      }
      
      return titles.get(0).text();
   }

   /**
    * Handles the specific image path extraction for the CENTER layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#getImagePath(org.jsoup.nodes.Element)
    */
   @Override
   public String getImagePath(final Element section) {
      String val = "";
      
      Elements images = section.getElementsByTag("img");      
      if( images.isEmpty() ) {
         return val;
      }
      
      // Only the first image is used, resolved against the folder of the document's base URI.
      for(Element image : images) {
         File htmlPath = new File(document.baseUri());
         val = image.attr("src");
         val = val.replace("/", File.separator);
         val = htmlPath.getParent() + File.separator + val;
         break;
      }
      
      return val;
   }

   /**
    * Process content to determine recipe splitting process. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#splitSections()
    */
   @Override
   public Elements splitSections() {
      
      Elements sections = new Elements();
      
      // the body is returned as a single section.
      Elements section = document.getElementsByTag("body");
      // Each body element becomes one section, so the whole document is handled as a single
      // recipe.
      sections.addAll(section);

      return sections;
   }

   /**
    * Handles processing to determine if this content matches the CENTER layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#matchesLayout()
    */
   @Override
   public boolean matchesLayout() {
      // verify contains at least one occurrence of the following classes.
      Elements authors = document.getElementsByClass("author");
      if( authors.isEmpty() ) {
         return false;
      }
      
      Elements noIndents = document.getElementsByClass("noindent");
      if( noIndents.isEmpty() ) {
         return false;
      }
      
      Elements ingredients = document.getElementsByClass("hang");
      if( ingredients.isEmpty() ) {
         return false;
      }
      
      Elements images = document.getElementsByClass("image");
      if( images.isEmpty() ) {
         return false;
      }

      // Any class value starting with "center", such as "center" or "center2", satisfies this
      // check.
      Elements directions = document.getElementsByAttributeValueStarting("class", "center");
      if( directions.isEmpty() ) {
         return false;
      }

      // by this point we assume the CENTERED layout pattern has been detected.
      return true;
   }
}
