/*
 * Builds the model for a single recipe page. It reads the "rid" parameter, loads that recipe
 * through the editor manager and picks a theme. It then chooses one of the theme's template files
 * and fixes up the recipe's text for HTML. Next it puts the recipe, link strings and media links
 * into the model. Last, it writes the chosen template's text to a file in the workspace
 * "templates" folder and stores that File as "ftl_filename". It returns early, with nothing added,
 * when the id is missing, the recipe or theme is not found, or the chosen template has no text.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.themes.ThemeTemplates;
import com.dralevia.ui.MediaType2;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.RecipeHelper;
import com.taldelin.dralevia.ui.template.StartPageTemplates;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public final class RecipePageBuilder implements PageModelFiller
{
   @Override
   public final void populateModel(Map<String, Object> model, ServletRequest request)
   {
      String rid = request.getParameter("rid");
      String chapter = request.getParameter("chapter");
      String book = request.getParameter("book");
      String image = request.getParameter("image");
      String video = request.getParameter("video");
      String sound = request.getParameter("sound");
      String print = request.getParameter("print");
      // The literal text "null" counts as absent too, so a link built from a null id adds nothing
      // to the model.
      if (rid == null || rid.isEmpty() || rid.equals("null")) {
         return;
      } 

      if (rid.contains(" ")) {
         // Spaces are removed before parsing, so "12 34" parses as 1234. Any other non-digit text
         // makes Long.parseLong throw NumberFormatException.
         rid = rid.replace(" ", "");
      }
      
      long recipeDescriptorId = Long.parseLong(rid);
      
      Recipe recipe = null;
      
      recipe = EditorManager.getInstance().getRecipe(recipeDescriptorId);
      if (recipe==null) {
         return;
      }
      
      // From here on, the id is the loaded recipe's own id, or -1 when it has none. The theme
      // lookup, the media lookups and the stored-media links below all use this value.
      recipeDescriptorId = -1;
      
      if(recipe.getId() != null){
         recipeDescriptorId = recipe.getId();
      } 

      ThemeService themeService = ServiceFactory.getInstance().getThemeService();
      Theme theme = null;
      // A cached start page theme id takes precedence over the recipe's own theme.
      if (StartPageTemplates.cachedId != null){
         theme = themeService.getThemeById(StartPageTemplates.cachedId);
      }else{
         theme = themeService.getThemeForDescriptor(recipeDescriptorId);
      }
      if (theme==null) {
         return;
      }
      
      
      ThemeFile themefile = null;
       
      if (recipe == null) 
      {
         themefile = null;
      } 
      else 
      {
         // a recipe without ingredients prefers the page template
         if ((recipe.getIngredients() == null 
               || recipe.getIngredients().isEmpty())) 
         {
            themefile = theme.getThemeFile(ThemeTemplates.PAGE.fileName());
         }

         // This branch copies the ingredients; a recipe with null ingredients is copied as an
         // empty array.
         if (themefile == null || themefile.getTextContent() == null) {
            // Here the trimmed result only decides whether the page template is used.
            // trimIngredients is called with true here and with false further down.
            Collection<Ingredient> ingreds = CookbookActions.copyIngredients(recipe.getIngredients() == null ? new Ingredient[0] : recipe.getIngredients().toArray(new Ingredient[0]));
            Collection<Ingredient> results = RecipeHelper.getInstance().trimIngredients((List<Ingredient>) ingreds, true);
            // If trimming leaves nothing, the page template is used even though the recipe's
            // ingredient list was not empty.
            if (results == null || results.isEmpty()) {
               themefile = theme.getThemeFile(ThemeTemplates.PAGE.fileName());
            }
 
            if (themefile == null || themefile.getTextContent() == null) {
               // the format preference decides which recipe template is tried first
               if (PlatformUI.getPreferenceStore().getBoolean("dvo.format")) {
                  themefile = theme.getThemeFile(ThemeTemplates.RECIPE.fileName());
                  // The other recipe template is tried only when the preferred one is missing
                  // entirely. A found file with null text is kept, and the method then stops at
                  // the content check below.
                  if (themefile != null) {
                     
                  } else {
                     themefile = theme.getThemeFile(ThemeTemplates.RECIPE_2.fileName());
                  }
               } else {
                  themefile = theme.getThemeFile(ThemeTemplates.RECIPE_2.fileName());
                  if (themefile != null) {
                     
                  } else {
                     themefile = theme.getThemeFile(ThemeTemplates.RECIPE.fileName());
                  }
               }
            }
         }
      }
      
      
      // The theme file's name is reused as the name of the file written into the templates folder.
      String filename = themefile==null ? null : themefile.getFileName();

      String fileContent = themefile==null ? null : themefile.getTextContent();
      // A missing or empty template ends the method before anything is put in the model.
      if (fileContent==null || fileContent.isEmpty()) return;
      
      if (recipe != null) {
         MediaService mediaService = ServiceFactory.getInstance().getMediaService();
         
        //Recipe instructions
         if(recipe.getInstructions() != null){
            // Newlines become HTML breaks and curly double quotes become straight ones, so "a\nb"
            // is shown as "a<br>b". The change is made on the Recipe object itself. Null
            // instructions become "", so the template always gets a string.
            recipe.setInstructions(recipe.getInstructions().replaceAll("\n", "<br>").replace("\u201c", "\"").replace("\u201d", "\""));
         }
         else{
            recipe.setInstructions("");
         }
        
         if(recipe.getDescription() != null){
            recipe.setDescription(recipe.getDescription().replaceAll("\n", "<br>"));
         }
         else{
            recipe.setDescription("");
         }
        
         //Ingredient text is in a collection
         if(recipe.getIngredients() != null){
         Iterator<Ingredient> i = recipe.getIngredients().iterator();
         List<Ingredient> ingList = new ArrayList<Ingredient>();
         
         while(i.hasNext()){
            Ingredient ing = i.next();
            ingList.add(ing);
         }

         // The ingredients are gathered into a new list, trimmed with false, and the trimmed list
         // replaces the recipe's ingredients.
         recipe.setIngredients(RecipeHelper.getInstance().trimIngredients(ingList, false));

      }
      
         model.put("obj", recipe);
         model.put("book", book);
         model.put("chapter", chapter);
         // These are fixed link bases for the page; the template appends a recipe id to
         // "openrecipe".
         model.put("openrecipe", "http://localhost:5918/openrecipe?rid=");
         
         ICommandService commandService = PlatformUI.getWorkbench()
            .getService(ICommandService.class);
         Command command = commandService.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");
         State state = command.getState("org.eclipse.ui.commands.toggleState");
         // The toggle state of the abbreviated-units command is read as text. Boolean.valueOf
         // gives true only for "true" in any letter case, and the model gets the string "true" or
         // "false".
         String useUnitAbbr = state.getValue().toString();
         
         boolean useAbbreviation = false;
         if (Boolean.valueOf(useUnitAbbr)) {
            useAbbreviation = true;
         }
         model.put("useAbbreviation", String.valueOf(useAbbreviation));
         model.put("opennewsletter", "http://localhost:5918/opennewsletter");
         model.put("opensupport", "http://localhost:5918/opensupport");
         model.put("openwhatsnew", "http://localhost:5918/openwhatsnew");
         model.put("STATIC_FILE_URL", "http://localhost:5918/staticfile");
         
         // entityType goes into the media lookups and the stored video and sound links. The image
         // links and all parameter-based links use a fixed entity value instead.
         long entityType = MediaType2.entityTypeOf(MediaType2.RECIPE);
         recipe.setImageurl(recipe.getImageurl());
        
         if(recipe.getImageurl() != null && recipe.getImageurl().length() > 0){
            model.put("captureImageUrl", recipe.getImageurl());
         }
         
         Media image_media = null;
         image_media = mediaService.findImage(recipeDescriptorId, entityType);
         // Image link order: stored image data with at least one byte, then the "image" parameter,
         // then the recipe's image URL encoded as UTF-8 into the link. When none applies,
         // "imageurl" is not put at all. For example, image=7 with no stored image gives a link
         // with rid=7.
         if (image_media == null || image_media.getMediaData() == null || image_media.getMediaData().length == 0) {
            if (image != null && !image.isEmpty()) {
                  model.put("imageurl", ("http://localhost:5918/getImage?rid=" + image + "&entity=4"));
            }else{
               if (recipe.getImageurl() != null && !recipe.getImageurl().isEmpty()) {
                  model.put("imageurl", ("http://localhost:5918/getImage?rid=" + recipeDescriptorId + "&entity=4&photourl=" + URLEncoder.encode(recipe.getImageurl(), StandardCharsets.UTF_8)));
               }
            }
         }else{
            model.put("imageurl", ("http://localhost:5918/getImage?rid=" + recipeDescriptorId + "&entity=4"));
         }
         
         Media videoMedia = null;
         videoMedia = mediaService.findVideo(recipeDescriptorId, entityType);
         if (videoMedia == null || videoMedia.getMediaData() == null || videoMedia.getMediaData().length == 0) {
            if (video != null && !video.isEmpty()) {
            model.put("videourl", ("http://localhost:5918/getVideo?rid=" + video + "&entity=4") );
            }else{
               // Unlike "imageurl", "videourl" is always set, and is "" when no video applies.
               model.put("videourl", "");
            }
         }else{
            model.put("videourl", ("http://localhost:5918/getVideo?rid=" + recipeDescriptorId + "&entity=" + entityType));
         }
         // The sound is joined as the video is: stored audio, else the "sound" parameter's file.
         Media soundMedia = mediaService.findAudio(recipeDescriptorId, entityType);
         if (soundMedia == null || soundMedia.getMediaData() == null || soundMedia.getMediaData().length == 0) {
            model.put("soundurl", sound != null && !sound.isEmpty() ? "http://localhost:5918/getSound?rid=" + sound + "&entity=4" : "");
         }else{
            model.put("soundurl", ("http://localhost:5918/getSound?rid=" + recipeDescriptorId + "&entity=" + entityType));
         }
         model.put("THEME_URL", "http://localhost:5918/getFile");
         model.put("THEME_ID", theme.getId());
         // A missing print parameter becomes "", so the key is always a string.
         model.put("print", print == null ? "" : print);
         
         String folder = FileLocations.WORKSPACE_FOLDER_PATH + File.separator + "templates";
         File folderPath = new File(folder);
         // mkdir does nothing when the folder already exists, and its result is not checked.
         folderPath.mkdir();
         // Each template name maps to one file, which is overwritten every time a page is built
         // with that template.
         File f = new File(folder + File.separator + filename);
         if (!f.exists()) {
            try {
               f.createNewFile();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
         try {
            FileOutputStream stream = new FileOutputStream(f);
            // getBytes with no argument encodes the template text in the platform default charset.
            stream.write(fileContent.getBytes());
            stream.flush();
            stream.close();
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }
         // The File is stored even if writing threw, because the exceptions above are only
         // printed.
         model.put("ftl_filename", f);
      }
   }
}
