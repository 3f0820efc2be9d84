/*
 * Builds a shareable recipe web page and sends it by FTP. Callers run configure, optionally the
 * setters, then generatePage, which fills a FreeMarker model from the recipe and its timing data,
 * renders the given template to a temp HTML file and appends Open Graph and Twitter meta tags with
 * jsoup. uploadFiles then sends that file and the optional image, after which the getters report
 * the remote names and cleanup deletes the local files. Static helpers parse, add and format
 * durations, upload a single recipe file under a timestamp name, and rewrite theme placeholders in
 * template text.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.ingredients.TimeOfDay;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.eclipse.swt.widgets.Display;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class RecipeSharer {
	/**
	 * Raw FreeMarker template text; generatePage writes it to fb.ftl before loading it.
	 */
	private String template;
	/**
	 * Base of the generated file name; generatePage appends ".html".
	 */
	private String baseName;
	private String imageUrl;
	/**
	 * Optional picture; when null the meta tags point at a default image and uploadFiles sends
	 * only the HTML.
	 */
	private File imageFile;
	/**
	 * Remote folder used in the image URLs of the meta tags.
	 */
	private String folder;
	private Recipe recipe;
	/**
	 * Package-visible so MapFiller can read chapter and book on the display thread.
	 */
	String chapter;
	String book;
	private String targetOutput;
	/**
	 * Title and description feed only the meta tags; configure copies them from the recipe and the
	 * setters may override them.
	 */
	private String title;
	private String description;
	/**
	 * The remote page name and the local output path stay empty until generatePage gets that far;
	 * uploadFiles skips the HTML upload while outputPath is empty.
	 */
	private String htmlFileName = "";
	private String outputPath = "";
	/**
	 * Filled only by uploadFiles, from the image file's name.
	 */
	private String imageFileName = "";
	private boolean enabled = false;
	
	/**
	 * Stores everything generatePage and uploadFiles need and seeds title and description from the
	 * recipe, so recipe must not be null. Call it before the setters, since it overwrites title,
	 * description and base name.
	 */
	public final void configure(final String startTemplate,
			                          final String fileName,
			                          final String imageUrl,
			                          final File imageFile,
			                          final String folder,
			                          final Recipe recipe,
			                          final String chapter,
			                          final String book,
			                          final String targetOutput){
		this.template = startTemplate;
		this.baseName = fileName;
		this.imageUrl = imageUrl;
		this.imageFile = imageFile;
		this.folder = folder;
		this.recipe = recipe;
		this.chapter = chapter;
		this.book = book;
		this.targetOutput = targetOutput;
		
		this.title = recipe.getTitle();
		this.description = recipe.getDescription();
	}
	
	
	public final void setTitle(final String t){
		this.title = t;
	}
	
	public final void setDescription(final String d){
		this.description = d;
	}
	
	public final void setBaseName(final String b){
		this.baseName = b;
	}

	/**
	 * Uploads one local file under a fresh timestamp name ending in .dvo and returns its web URL.
	 * Returns null for a null or empty path or a file that does not exist; any I/O failure escapes
	 * unchecked through rethrow, since the method declares no exceptions.
	 */
	public static String uploadRecipeFile(String path) {
		try{
			if( path == null || path.isEmpty() ) return null;
			
			FTPClient ftp = new FTPClient();
			String remote;
			FileInputStream finput = null;
			
			final File txtFile = new File(path);
			if( !txtFile.exists() ){
				return null;
			}

			remote = timestamp() + ".dvo";
			
			try{
				ftp.connect("ftp.recipes.example");
				if( !ftp.login("FTP_USER", "FTP_PASSWORD") ){
					throw new IOException("FTP login failed");
				}
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				
				// The second change is relative to the first, so the target is
				// public_html/GplusRecipes; the short-circuit stops at the first failure.
				if( !ftp.changeWorkingDirectory("public_html") || !ftp.changeWorkingDirectory("GplusRecipes") ){
					throw new IOException("FTP directory change failed");
				}
			
				if(!path.isEmpty()){
					finput = new FileInputStream(path);
				}
				// Passive mode makes the client open the data connection; it is set right before
				// the transfer.
				ftp.enterLocalPassiveMode();
				if( !ftp.storeFile(remote, finput) ){
					throw new IOException("FTP store failed");
				}
			}catch(IOException ex){
				throw ex;
			}finally{
				// Runs on success and failure alike: log out, close the local stream, then drop
				// the connection.
				try {
					ftp.logout();
					if(finput != null){finput.close();};
					ftp.disconnect();	
				} catch (IOException e) {
					throw e;
				}
			}
			
			String cloudUrl = "http://www.recipes.example/GplusRecipes/{0}";
			// MessageFormat puts the remote name in place of {0}, giving the address of the
			// uploaded file.
			cloudUrl = MessageFormat.format(cloudUrl, remote);
			
			return cloudUrl;
		}catch(Throwable t){
			// rethrow throws t itself, so checked exceptions pass up unwrapped; the throw keyword
			// only satisfies the compiler.
			throw rethrow(t);
		}
	}
	
	/**
	 * Uploads the page rendered by generatePage and the optional image into
	 * public_html/remoteUploadFolder and records the image's name for getImageFileName. Call
	 * generatePage first: while outputPath is empty only the image is sent.
	 */
	public final void uploadFiles(String remoteUploadFolder) throws IOException {
		try{
			FTPClient ftp = new FTPClient();
			FileInputStream finput = null;
			FileInputStream finput1=null;
				
			try{
				ftp.connect("ftp.recipes.example");
				if( !ftp.login("FTP_USER", "FTP_PASSWORD") ){
					throw new IOException("FTP login failed");
				}
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
			    // File names on the control channel are sent in this encoding.
			    ftp.setControlEncoding("windows-1252");
				
				if( !ftp.changeWorkingDirectory("public_html") || !ftp.changeWorkingDirectory(remoteUploadFolder) ){
					throw new IOException("FTP directory change failed");
				}
			
				//html file
				if(!this.outputPath.isEmpty()){
					finput = new FileInputStream(this.outputPath);
				}

				if(this.imageFile != null){
					finput1 = new FileInputStream(this.imageFile);
				}
				
				// Set before the transfers, so the name is recorded even if a store later fails.
				if( this.imageFile != null ){
					this.imageFileName = this.imageFile.getName();
				}		

				ftp.enterLocalPassiveMode();
				// The HTML is stored under htmlFileName, the bare name, not the local temp path.
				if(!outputPath.isEmpty() && !ftp.storeFile(this.htmlFileName, finput)) {
					throw new IOException("FTP store failed");
				}
				
				if(finput1 != null){
					ftp.enterLocalPassiveMode();
					if( !ftp.storeFile(this.imageFile.getName(), finput1) ){
						throw new IOException("FTP store failed");
					}
				}
				
			}catch(IOException ex){
				throw ex;
			}finally{
				// Both streams are closed here whether or not the transfers succeeded.
				try{
					ftp.logout();
					if(finput != null){finput.close();};
					if(finput1 != null){finput1.close();};
					ftp.disconnect();
				}catch (IOException e){
					throw e;
				}
			}
		}catch(Throwable t){
			throw rethrow(t);
		}
	}
	
	public final String getHtmlFileName(){
		return this.htmlFileName;
	}
	
	public final String getImageFileName(){
		return this.imageFileName;
	}
	
	/**
	 * Reads the recipe's own title, not the title field that setTitle changes; returns an empty
	 * string when no recipe or title is set.
	 */
	public final String getTitle(){
		if( this.recipe != null && this.recipe.getTitle() != null ){
			return this.recipe.getTitle();
		}
		
		return "";
	}
	
	/**
	 * Renders the page and returns TRUE, or FALSE with htmlFileName reset to empty if writing,
	 * rendering or tidying fails. It changes the recipe itself: null description and instructions
	 * become empty, newlines become <br>, and the time strings are rewritten below.
	 */
	public final Boolean generatePage(){
		Map values = new HashMap();
		
		// syncExec blocks until MapFiller has put book and chapter into values on the SWT display
		// thread.
		Display.getDefault().syncExec(new MapFiller(this, values));
		
		if( this.recipe.getDescription() == null ){
			this.recipe.setDescription("");
		}
		
		if( this.recipe.getInstructions() == null ){
			this.recipe.setInstructions("");
		}

		// Newlines become <br> so line breaks show once the text sits in HTML; replaceAll reads
		// "\n" as a regex matching a newline.
		if( this.recipe.getInstructions() != null && !this.recipe.getInstructions().isEmpty() ){
			this.recipe.setInstructions(this.recipe.getInstructions().replaceAll("\n", "<br>"));
		}
		
		if( this.recipe.getDescription() != null && !this.recipe.getDescription().isEmpty()){
			this.recipe.setDescription(this.recipe.getDescription().replaceAll("\n", "<br>"));
		}
		
		// The template reads the recipe as obj; most other keys get fixed empty values, and
		// useAbbreviation is the app setting passed as a string.
		values.put("obj", this.recipe);
		values.put("openrecipe", "");
		values.put("useAbbreviation", String.valueOf(AppMaintenance.isAbbreviatedUnitsEnabled()));
		values.put("openhome", "");
		
		values.put("opennewsletter", "");
		values.put("opensupport", "");
		values.put("openwhatsnew", "");
		
		values.put("imageurl", this.imageUrl);
		values.put("soundurl", "");
		values.put("videourl", "");
		values.put("THEME_URL", "");
		values.put("THEME_ID", "");
		values.put("targetoutput", this.targetOutput);
		// Example: prep "" and cook "20 min" parse to an empty duration and 20 minutes.
		TimeOfDay prep = parseDuration(this.recipe.getPrepTimeString());
		TimeOfDay cook = parseDuration(this.recipe.getCookTimeString());
		TimeOfDay total = new TimeOfDay();
		// With no time at all, both strings are nulled and hasTimeInfo tells the template there is
		// no timing.
		if( isEmptyDuration(prep) && isEmptyDuration(cook) ){
			//do nothing
			this.recipe.setPrepTimeString(null);
			this.recipe.setCookTimeString(null);
			
			values.put("hasTimeInfo", Boolean.FALSE);
		}else{
			String totals = "";
			
			// A missing prep counts as 5 minutes in the total but shows as n/a, and the readable
			// total shows cook time alone: with cook 20 minutes, totalTimeformatted is PT25M while
			// totalTime reads "20 minutes".
			if( isEmptyDuration(prep) ){
				prep.setMinute(5);
				this.recipe.setPrepTimeString("n/a");
				total = sumDurations(prep, cook);
				totals = toReadableDuration(cook);
			}else if( isEmptyDuration(cook) ){
				cook.setMinute(5);
				this.recipe.setCookTimeString("n/a");
				total = sumDurations(prep, cook);
				totals = toReadableDuration(prep);
			}else{
				total = sumDurations(prep, cook);
				totals = toReadableDuration(total);
			}
			
			// Empty strings become null, so empty and null reach the template the same way.
			if( this.recipe.getPrepTimeString() == null || this.recipe.getPrepTimeString().isEmpty() ){
				this.recipe.setPrepTimeString(null);
			}
			
			if( this.recipe.getCookTimeString() == null || this.recipe.getCookTimeString().isEmpty() ){
				this.recipe.setCookTimeString(null);
			}
		
			// ISO 8601 forms, e.g. 1 hour 30 minutes as PT1H30M; totalTime holds the readable
			// form.
			values.put("prepTimeformatted", toIsoDuration(prep));
			values.put("cookTimeformatted", toIsoDuration(cook));
			values.put("totalTimeformatted", toIsoDuration(total));
			values.put("totalTime", totals);
			values.put("hasTimeInfo", Boolean.TRUE);
		}		
		
		// The template text overwrites templates/fb.ftl in the workspace, and FreeMarker then
		// loads it from that folder by name.
		String cfgFileN = FileLocations.WORKSPACE_FOLDER_PATH+"templates";
		String templateFileName = cfgFileN+File.separator+"fb.ftl";
		
		try{
			FileOutputStream f = new FileOutputStream(templateFileName);
			f.write(this.template.getBytes());
			f.flush();
			f.close();
			
			Configuration cfg = new Configuration();
			cfg.setDirectoryForTemplateLoading(new File(cfgFileN));
			 
			Template temp = cfg.getTemplate("fb.ftl");
			this.htmlFileName = this.baseName+".html";
			
			// The output goes to a temp file named after baseName; its absolute path is kept for
			// uploadFiles and cleanup.
			File out = FileSupport.getTempFile(this.htmlFileName);
			this.outputPath = out.getAbsolutePath();
			
			FileWriterWithEncoding writer = new FileWriterWithEncoding(this.outputPath, "UTF-8");
			temp.process(values, writer);
			writer.flush();
			writer.close();
			
			//---tidy it up
			Document doc = null;
			
			// The rendered file is read back and parsed with jsoup so meta tags can be added to
			// its head; the same temp file is rewritten at the end.
			final String tempOutput = FileUtils.readFileToString(FileSupport.getTempFile(this.htmlFileName), "UTF-8");
			doc = Jsoup.parse(tempOutput);
			Element head = doc.head();

			// Title and description go through escapeAttribute because they sit inside
			// double-quoted content values.
			head.append("<meta property=\"og:title\" content=\""+escapeAttribute(this.title)+"\" />");
			head.append("<meta property=\"og:description\" content=\""+escapeAttribute(this.description)+"\" />");
			head.append("<meta property=\"og:site_name\" content=\"Cook'n\" />");
			head.append("<meta property=\"og:type\" content=\"website\" />");
				
			// Image URLs are built from folder and the image file's name, the same name
			// uploadFiles stores it under; without an image a fixed default picture is used.
			if( imageFile != null ) {
					head.append("<meta property=\"og:image\" content=\"http://www.recipes.example/"+this.folder+"/"+this.imageFile.getName()+"\" />");
					head.append("<meta property=\"og:image_url\" content=\"http://www.recipes.example/"+this.folder+"/"+this.imageFile.getName()+"\" />");
					head.append("<meta property=\"og:image:width\" content=\"200\"/>");
					head.append("<meta property=\"og:image:height\" content=\"200\"/>");
			}else{
				head.append("<meta property=\"og:image\" content=\"http://www.recipes.example/images/strawberry_128.png\" />");
				head.append("<meta property=\"og:image_url\" content=\"http://www.recipes.example/images/strawberry_128.png\" />");
			}
			
			head.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
				
				//twitter
			head.append("<meta property=\"twitter:card\" content=\"summary\" />");
			head.append("<meta property=\"twitter:site\" content=\"@recipe_app\" />");
			head.append("<meta property=\"twitter:title\" content=\""+escapeAttribute(this.title)+"\" />");

			head.append("<meta property=\"twitter:description\" content=\""+escapeAttribute(this.description)+"\" />");
			if( imageFile != null ) {
				head.append("<meta property=\"twitter:image\" content=\"http://www.recipes.example/"+this.folder+"/"+this.imageFile.getName()+"\" />");
			}else{
				head.append("<meta property=\"twitter:image\" content=\"http://www.recipes.example/images/strawberry_128.png\" />");
			}
			FileUtils.writeStringToFile(FileSupport.getTempFile(this.htmlFileName), doc.toString(), "UTF-8");
			
		}catch(Exception ex){
			this.htmlFileName = "";
			ex.printStackTrace();
			return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
	}
	
	/**
	 * Escapes a value placed inside a double-quoted HTML attribute.
	 */
	private static String escapeAttribute(final String value){
		// Only & and the double quote are replaced, which is enough inside a double-quoted value;
		// & goes first so the & of &quot; is not escaped again. A null value becomes the text
		// "null".
		return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;");
	}
	
/**
 * 
 * Looks for combinations of "H", "M" and "S" and returns a TimeOfDay object
 * containing the all the values
 * 
 * @param source
 * @return the parsed data
 */
	private static TimeOfDay parseDuration(final String source){
		// Digits collect in a buffer, and an h, m or s after digits stores them as hours, minutes
		// or seconds. Any other character sets error, and the next digit then discards the buffer,
		// so "1:30" yields 30 minutes and no hour. The flag does not block a unit letter: in "20
		// min" the space sets error, the m still stores 20, and i and n are ignored.
		if( source == null || source.isEmpty() ){
			return new TimeOfDay();
		}
		
		TimeOfDay duration = new TimeOfDay();
		
		StringBuffer tempBuff = new StringBuffer();
		boolean error = false;
		for( char ch : source.toCharArray() ){
			if( Character.isDigit(ch)){
				if( error ){
					error = false;
					tempBuff = new StringBuffer();
				}
				
				tempBuff.append(ch);
				
			}else{
				final char chL = Character.toLowerCase(ch);
				if( chL == 'm' && !tempBuff.toString().isEmpty() ){
					//parse existing minutes
					duration.setMinute(Integer.parseInt(tempBuff.toString()));
					tempBuff = new StringBuffer();
				}else if( chL == 'h' && !tempBuff.toString().isEmpty() ){
					//parse existing hours
					duration.setHour(Integer.parseInt(tempBuff.toString()));
					tempBuff = new StringBuffer();
				}else if( chL == 's' && !tempBuff.toString().isEmpty() ){
					//parse existing seconds
					duration.setSecond(Integer.parseInt(tempBuff.toString()));
					tempBuff = new StringBuffer();
				}else{
					error = true;
				}
			}
		}
		
		if( !tempBuff.toString().isEmpty() ){
			//there wer orphaned numbers, use as minutes
			duration.setMinute(Integer.parseInt(tempBuff.toString()));
		}
		
		return duration;
	}
	
	/**
	 * A duration is empty when it is null or none of its three fields is set; a field set to zero
	 * still counts as set.
	 */
	private static boolean isEmptyDuration(TimeOfDay tod){
		if( tod == null ){
			return true;
		}
		
		if( tod.getHour() == null && tod.getMinute() == null && tod.getSecond() == null ){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 
	 * @param parm1
	 * @param parm2
	 * @return a third TimeOfDay equal to the combined sum of seconds, minutes and hours
	 */
	private TimeOfDay sumDurations(TimeOfDay parm1, TimeOfDay parm2){
		// When exactly one side is empty the other is returned as the same object, and when both
		// are empty parm2 comes back. Otherwise parm1 is copied and parm2 is added field by field
		// from seconds up, carrying overflow.
		if( isEmptyDuration(parm1) && !isEmptyDuration(parm2)){
			return parm2;
		}
		
		if( isEmptyDuration(parm2) && !isEmptyDuration(parm1)){
			return parm1;
		}
		
		if( isEmptyDuration(parm2) && isEmptyDuration(parm1)){
			return parm2;
		}
		
		TimeOfDay out = new TimeOfDay();
		out.setHour(parm1.getHour());
		out.setMinute(parm1.getMinute());
		out.setSecond(parm1.getSecond());
		
		if( parm2 == null || isEmptyDuration(parm2) ) return out;
		
		// Seconds over 59 carry: 40 + 35 = 75 leaves 15 seconds and adds 1 minute.
		if( parm2.getSecond() != null && parm2.getSecond().intValue() > 0){
			if( parm1.getSecond() != null && parm1.getSecond().intValue() > 0 ){
				int seconds = parm1.getSecond().intValue() + parm2.getSecond().intValue();
				if( seconds > 59 ){
					int minutes = seconds % 60;
					seconds = seconds / 60;
					
					out.setSecond(minutes);
					
					if( out.getMinute() != null && out.getMinute().intValue() > 0 ){
						out.setMinute(out.getMinute() + seconds);
					}else{
						out.setMinute(seconds);
					}
				}else{
					out.setSecond(seconds);
				}
			}else{
				out.setSecond(parm2.getSecond());
			}
		}
		
		// Minutes carry into hours the same way: 50 + 20 = 70 leaves 10 minutes and adds 1 hour.
		if( parm2.getMinute() != null && parm2.getMinute().intValue() > 0){
			if( out.getMinute() != null && out.getMinute().intValue() > 0 ){
				int minutes = out.getMinute().intValue() + parm2.getMinute().intValue();
				if( minutes > 59 ){
					int hours = minutes % 60;
					minutes = minutes / 60;
					
					out.setMinute(hours);
					
					if( out.getHour() != null && out.getHour().intValue() > 0 ){
						out.setHour(out.getHour() + minutes);
					}else{
						out.setHour(minutes);
					}
				}else{
					out.setMinute(minutes);
				}
			}else{
				out.setMinute(parm2.getMinute());
			}
		}
		
		// Hours are simply added, with no wrap at 24.
		if( parm2.getHour() != null && parm2.getHour().intValue() > 0){
			if( out.getHour() != null && out.getHour().intValue() > 0 ){
				out.setHour(parm2.getHour().intValue() + out.getHour().intValue());
			}else{
				out.setHour(parm2.getHour());
			}
		}
		
		return out;
	}

	/**
	 * 
	 * @param tod
	 * @return a ISO-8601 formatted duration combined from hour, minutes, and seconds
	 */
	private String toIsoDuration(TimeOfDay tod){
		// Zero or unset fields are skipped and the rest are joined after PT, e.g. hour 2 and
		// second 5 give PT2H5S.
		if( isEmptyDuration(tod) ) return "";
		
		String duration = "";
		
		//----hour
		if( tod.getHour() != null && tod.getHour().intValue() != 0){
			duration = tod.getHour()+"H";
		}
		
		//----minute
		if( tod.getMinute() != null && tod.getMinute().intValue() != 0){
			duration += tod.getMinute()+"M";
		}
		
		//----second
		if( tod.getSecond() != null && tod.getSecond().intValue() != 0){
			duration += tod.getSecond()+"S";
		}
		
		duration = "PT".concat(duration);
		
		return duration;
	}
	
	/**
	 * 
	 * @param tod
	 * @return a friendly duration
	 */
	private String toReadableDuration(TimeOfDay tod){
		// Units are joined by spaces and use the singular only for exactly 1, e.g. hour 1 and
		// minute 5 give "1 hour 5 minutes".
		if( tod == null || isEmptyDuration(tod) ){
			return "n/a";
		}
		
		String readable = "";
		
		//----hour
		if( tod.getHour() != null && tod.getHour().intValue() > 0){
			readable = tod.getHour()+" "+((tod.getHour().intValue() > 1) ? "hours" : "hour");
		}
		
		//----minute
		if( tod.getMinute() != null && tod.getMinute().intValue() > 0){
			if( !readable.isEmpty() ){ readable+=" "; };
			readable += tod.getMinute()+" "+((tod.getMinute().intValue() > 1) ? "minutes" : "minute");
		}
		
		//----second
		if( tod.getSecond() != null && tod.getSecond().intValue() > 0){
			if( !readable.isEmpty() ){ readable+=" "; };
			readable += tod.getSecond()+" "+((tod.getSecond().intValue() > 1) ? "seconds" : "second");
		}
		
		return readable;
	}
	
/**
 * 
 * @return the current time as MMdd_HHmmssSS, used to name uploaded files
 */
	public static String timestamp() {		
		return new SimpleDateFormat("MMdd_HHmmssSS").format( Calendar.getInstance().getTime() );
	}
	
	/**
	 * Replaces each theme placeholder with a direct theme folder URL, line by line, escaping the
	 * id by what precedes the first placeholder on the line: after a double quote it is
	 * attribute-escaped, after any other character single quotes are backslash-escaped, and at the
	 * start of a line it goes in unchanged. Every placeholder on that line gets the same form.
	 * Text without the placeholder is returned untouched.
	 */
	public static String replaceThemeUrls(String temp, String themeId){
		//replace the old THEME_URL / THEME_ID placeholders with direct theme URLs
		if( temp.contains("${THEME_URL}?THEME_ID=${THEME_ID}&FILE_NAME=")){
			String safe = themeId.replace("'", "\\'");
			
			// The lines are joined back with "\n"; split drops trailing empty strings, so trailing
			// newlines are lost.
			String[] arr = temp.split("[\n]");
			temp = "";
			for( String ln : arr ){
				if( !temp.isEmpty() ){ temp += "\n"; };
				int i = -1;
				if( ln.contains("${THEME_URL}?THEME_ID=${THEME_ID}&FILE_NAME=")){
					i = ln.indexOf("${THEME_URL}?THEME_ID=${THEME_ID}&FILE_NAME=");
					if( i != -1 && i > 0){
						char whatsOneBefore = ln.charAt(i-1);
						if( whatsOneBefore == '"' ){
							//inside a double-quoted value the id is escaped as an attribute value
							temp += ln.replace("${THEME_URL}?THEME_ID=${THEME_ID}&FILE_NAME=", "http://www.recipes.example/themes/"+escapeAttribute(themeId)+"/");
						}else{
							temp += ln.replace("${THEME_URL}?THEME_ID=${THEME_ID}&FILE_NAME=", "http://www.recipes.example/themes/"+safe+"/");
						}
					}else{
						temp += ln.replace("${THEME_URL}?THEME_ID=${THEME_ID}&FILE_NAME=", "http://www.recipes.example/themes/"+themeId+"/");
					}
				}else{
					temp += ln;
				}
			}
		}
		
		return temp;
	}

	/**
	 * Deletes the rendered HTML file and, when asked, the image; call it after uploadFiles, since
	 * both are its upload sources.
	 */
	public final void cleanup(boolean deleteImageFile){
		if(this.imageFile!=null&&deleteImageFile){
			this.imageFile.delete();
		}
		File outputHTMLFile = new File(this.outputPath);
		outputHTMLFile.delete();
		
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so thrown itself is thrown; callers let T be inferred
		// as RuntimeException, which need not be declared.
		throw (T) thrown;
	}

}
