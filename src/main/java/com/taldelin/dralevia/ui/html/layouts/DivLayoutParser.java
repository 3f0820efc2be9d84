package com.taldelin.dralevia.ui.html.layouts;

import java.io.File;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/*
 * Parses recipe content laid out with DIV classes (recipe-name, tip-quote, ingredients, directions).
 */
public final class DivLayoutParser extends LayoutParser {
   
   private Document document = null;

   /**
    * @param doc the parsed HTML document
    */
   public DivLayoutParser(Document doc) {
      document = doc;
   }
   
   /**
    * Handles the specific tip content extraction for DIV layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#getTip(org.jsoup.nodes.Element)
    */
   @Override
   public String getTip(final Element section) {
      // Either part may be null if the class is absent; a null tip falls through to the servings
      // text alone.
      String tip  = getFirstClassText(section, "tip-quote");
      String servings = getFirstClassText(section, "servings");
      
      // The newline goes in only when a tip exists, so a servings-only result never starts with a
      // blank line. A missing (empty) servings part leaves the tip text on its own.
      if( tip != null && !tip.isEmpty() ) {
         if( servings != null && !servings.isEmpty() ) {
            tip += "\n" + servings; 
         }
      } else {
         tip =  servings;
      }    
      
      return tip;
   }
   
   /**
    * Handles the specific ingredients content extraction for DIV layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#getIngredients(org.jsoup.nodes.Element)
    */
   @Override
   public String getIngredients(final Element section) {
      return getJoinedClassText(section, "ingredients");
   }
   
   /**
    * Handles the specific directions content extraction for DIV layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#getDirections(org.jsoup.nodes.Element)
    */
   @Override
   public String getDirections(final Element section) {
      return getJoinedClassText(section, "directions");
   }
   
   /**
    * Handles the specific title content extraction for DIV layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#getTitle(org.jsoup.nodes.Element)
    */
   @Override
   public String getTitle(final Element section) {
      return getFirstClassText(section, "recipe-name");
   }

   /**
    * Handles the specific image path extraction for DIV layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#getImagePath(org.jsoup.nodes.Element)
    */
   @Override
   public String getImagePath(final Element section) {
      // An empty string, not null, is returned when the section has no image.
      String val = "";
      
      Elements images = section.getElementsByTag("img");      
      if( images.isEmpty() ) {
         return val;
      }
      
      // Only the first image is used; the loop exits after one pass.
      for(Element image : images) {
         File htmlPath = new File(document.baseUri());
         val = image.attr("src");
         val = val.replace("/", File.separator);
         // The src is resolved against the folder of the document's base URI, e.g. base
         // "/recipes/book.html" and src "img/a.jpg" give "/recipes/img/a.jpg" on a '/' separator
         // system.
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
      // Each recipe-name element starts a new body-tagged section, and every following sibling is
      // copied in until the next recipe-name.
      Element child = null;
      
      Elements allSections = new Elements();
      Element currentSection = new Element(Tag.valueOf("body"), document.baseUri());
      Elements recipeSectionsNames = document.getElementsByClass("recipe-name");
      
      // Null, not an empty list, signals that no recipe names were found.
      if( recipeSectionsNames.isEmpty() ) {
         return null;
      } 
      
      // walk the siblings of the first recipe name, starting a new section at each following recipe name.
      for(Element section : recipeSectionsNames) {
         // Only the first recipe-name is visited; the others are reached as its siblings.
         currentSection.appendChild( section.clone() );
         child = section.nextElementSibling();
         
         while(child != null) {
            // The clone is taken before advancing, so appending it never detaches the live sibling
            // chain being walked.
            Element sectionChild = child.clone();
            child = child.nextElementSibling();
            
            // An element carrying "recipe-name", alone or alongside other classes, starts a new
            // section.
            if( sectionChild.hasClass("recipe-name") ) {
               // The finished section is stored before a fresh one is started with the new name as
               // its first child.
               allSections.add(currentSection);
               currentSection = new Element(Tag.valueOf("body"), document.baseUri());
               currentSection.appendChild(sectionChild);
            } else {
               currentSection.appendChild(sectionChild);
            }
         }
         break;
      }
      
      // add remaining content to current section.
      allSections.add(currentSection);
      
      return allSections;
   }

   /**
    * Handles processing to determine if this content matches the DIV layout. 
    * 
    * @see com.taldelin.dralevia.ui.html.layouts.LayoutParser#matchesLayout()
    */
   @Override
   public boolean matchesLayout() {
      
      // verify contains at least one occurrence of the following classes.
      Elements recipes = document.getElementsByClass("recipe-name");
      // All five classes must be present at least once; a missing one rejects the layout.
      if( recipes.isEmpty() ) {
         return false;
      }
      
      Elements tipQuotes = document.getElementsByClass("tip-quote");
      if( tipQuotes.isEmpty() ) {
         return false;
      }
      
      Elements ingredients = document.getElementsByClass("ingredients");
      if( ingredients.isEmpty() ) {
         return false;
      }
      
      Elements spotPlaceholder = document.getElementsByClass("spot-placeholder");
      if( spotPlaceholder.isEmpty() ) {
         return false;
      }

      Elements directions = document.getElementsByClass("directions");
      if( directions.isEmpty() ) {
         return false;
      }

      // by this point we assume the DIV layout pattern has been detected.
      return true;
   }
}
