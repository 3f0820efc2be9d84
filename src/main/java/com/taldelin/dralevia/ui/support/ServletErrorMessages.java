/*
 * Loads the HTML pages used by ServletError once, during class initialization. It first reads
 * were_sorry.html from the extension bundle and uses that file for both the general page and the
 * single-parameter page. When the file cannot be found or read, it falls back to built-in markup.
 * ServletSupport later writes these strings to responses and replaces {0}, {1}, … in them with the
 * caller's arguments.
 */
package com.taldelin.dralevia.ui.support;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The two public static fields are filled only by the static block below. ServletError reads them
 * when its constants are created, and that read is what triggers this initialization.
 */
public class ServletErrorMessages
{
	/**
	 * Stays null only until the static block finishes. Once it has run, this always holds either
	 * the bundle file's text or the fallback markup.
	 */
	public static String generalErrorPage = null;
	public static String singleParamErrorPage = null;

	static
	{

		// load the file
		Bundle b = Platform.getBundle("com.taldelin.dralevia.extension");
		// The entry path is relative to the bundle root. A null URL skips the file read and leads
		// straight to the fallback.
		URL url = b.getEntry("web-resources/web-ux/were_sorry.html");
		if (url != null)
		{
			try
			{
				// FileLocator.toFileURL turns the bundle entry URL into a file: URL, which may
				// mean extracting the entry to a cache, so that it can be read as a plain File.
				File f = new File(FileLocator.toFileURL(url).getPath());
				generalErrorPage = FileUtils.readFileToString(f);
				// Both pages get the same file text. A single-parameter error therefore shows its
				// argument only if the file itself contains {0}; otherwise the replace in
				// ServletSupport changes nothing.
				singleParamErrorPage = FileUtils.readFileToString(f);
			}
			catch (IOException e)
			{
				// After a read failure, generalErrorPage is still null, so the fallback below sets
				// both pages.
				e.printStackTrace();
			}
		}

		if (generalErrorPage == null)
		{
			// fallback
			generalErrorPage = 
	"<html><body><table height='100%' width='100%'><td valign='center' align='center'><table height='80%' width='100%'><td valign='top' align='center'>"
		+ "<img src='data:image/gif;base64,iVBORw0KGgoAAAANSUhEUgAAAFAAAABQCAIAAAABc2X6AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAAadEVYdFNvZnR3YXJlAFBhaW50Lk5FVCB2My41LjEwMPRyoQAAA9NJREFUeF7tnD1LK0EUhhNMoiJoI1EEhSgBC6NgGv0FVirYJI2JIFiYwsJGDWKbQrEQbNJZqSgWgoWFIhaGREXTKlgomgQiWil+3hf2It7dWTK7m5vszkm6hJ2ZfebM+ZgzZ2L7JvaxEeP9rgCLLnGLSfjt7W11ddX276empmZpaen19ZVHWFYC/vr6Oj4+7ujokAH39/en02keWjxjJeCHh4dQKOR0On8D19bWzs7OcorXSsDv7+/xeLyhoUEmXo/Hk0wmOcVrJeCLiwufzyejxdfJyUl+WssAQ3sBpqStrq7m115pXqyhw+fn5/X19UrgwcFBzIVoEoZBCgaDSlr8srGxoYnWAhKGANfX15uampTAAwMDd3d3ogFnMpmRkRG73S4DhvYuLi7ye6OfeTG1Dn9+fm5ubjY3NyvF29PTk0gktIrX7Es6n8+Pj48rxQv+QCDw9PQkGvDh4WFdXZ1SvFDpra0tHbRml3A4HGYa597eXoSZogHf398zfS+mYGZmRqv7tYDRWltbY4oXP56dnekTL9eSvr29VRvY7XbrcP087wqDhHXLHLe7u5unB7VnCrulsgDDXLW1tTGBFxYWRAP++PiYm5tDHkMJXFVVtb+/LxowLPDQ0BBTvNghXl1diQZ8cHDg9XqZwJFIRF+8ocFKl1iHkdlYWVlxuVxKYIfDsby8jDyeUBJ+fn6emppiirelpWV3d9cIrRndEnZ82Pcxgfv6+i4vL0UDTqVSzPgZUzA8PIzd4n8Hfnx8nFD5TE9P4/0MvoGsOSIZtTgHOdqXlxeDwxUOPAwOoLV5LBZjAmPHH41GtfamfN50wGNjY0zgxsZGRNcCAjOTz5gCRJpHR0eiAWPTp2ax2tvbT09PRQNGTkfNYnV2dt7c3IgGfH19rQbc1dWVzWZFA4aTUwOGbsNBigZ8cnKiBuz3+43TcoWWRRmGs5O9vT1awDs7OxXgvzNQWdKcWiJ/zFyhJTmjRc4tkQs8yIWW5DYPMKm0tocAJpcAUEvx4ORlfn5ep/P91aywHzZJEg+FDxB+KZJ4JT55KH+atsTA5BLx5I5ayB2mwaDSOi4FMLkDcZQ8oKofZytUSh6kVd3a2kqlqAXA5SxbMh7N6euhbIVp+l7XeCtypYeYstHRUaYaI4OZy+X0zWnhzYO+fovSSq18GCXj29vb+oYwNTC5AnFyVwCwaGld8gAwuWs8YMZdHbVaUx3V2qY2Wj92mNZVPGlh07psCWZa12kBTO7CtJQYIHQlXtJkWn96AGZaf2uhb7cga2UNP1wUVKmTCnARJ9OUXf0BVCGAWqf3LjgAAAAASUVORK5CYII='/><br/><h1>Hmmmm... now that was unexpected.</h1>"
		+ "<p><b>Looks like something has gone wrong.</b></p></td></table></td></table></body></html>";

			// error page with a single {0} message parameter
			singleParamErrorPage = 
"<html><body><table height='100%' width='100%'><td valign='center' align='center'><table height='80%' width='60%'><td valign='top' align='center'>"
		+ "<img src='data:image/gif;base64,iVBORw0KGgoAAAANSUhEUgAAAFAAAABQCAIAAAABc2X6AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAAadEVYdFNvZnR3YXJlAFBhaW50Lk5FVCB2My41LjEwMPRyoQAAA9NJREFUeF7tnD1LK0EUhhNMoiJoI1EEhSgBC6NgGv0FVirYJI2JIFiYwsJGDWKbQrEQbNJZqSgWgoWFIhaGREXTKlgomgQiWil+3hf2It7dWTK7m5vszkm6hJ2ZfebM+ZgzZ2L7JvaxEeP9rgCLLnGLSfjt7W11ddX276empmZpaen19ZVHWFYC/vr6Oj4+7ujokAH39/en02keWjxjJeCHh4dQKOR0On8D19bWzs7OcorXSsDv7+/xeLyhoUEmXo/Hk0wmOcVrJeCLiwufzyejxdfJyUl+WssAQ3sBpqStrq7m115pXqyhw+fn5/X19UrgwcFBzIVoEoZBCgaDSlr8srGxoYnWAhKGANfX15uampTAAwMDd3d3ogFnMpmRkRG73S4DhvYuLi7ye6OfeTG1Dn9+fm5ubjY3NyvF29PTk0gktIrX7Es6n8+Pj48rxQv+QCDw9PQkGvDh4WFdXZ1SvFDpra0tHbRml3A4HGYa597eXoSZogHf398zfS+mYGZmRqv7tYDRWltbY4oXP56dnekTL9eSvr29VRvY7XbrcP087wqDhHXLHLe7u5unB7VnCrulsgDDXLW1tTGBFxYWRAP++PiYm5tDHkMJXFVVtb+/LxowLPDQ0BBTvNghXl1diQZ8cHDg9XqZwJFIRF+8ocFKl1iHkdlYWVlxuVxKYIfDsby8jDyeUBJ+fn6emppiirelpWV3d9cIrRndEnZ82Pcxgfv6+i4vL0UDTqVSzPgZUzA8PIzd4n8Hfnx8nFD5TE9P4/0MvoGsOSIZtTgHOdqXlxeDwxUOPAwOoLV5LBZjAmPHH41GtfamfN50wGNjY0zgxsZGRNcCAjOTz5gCRJpHR0eiAWPTp2ax2tvbT09PRQNGTkfNYnV2dt7c3IgGfH19rQbc1dWVzWZFA4aTUwOGbsNBigZ8cnKiBuz3+43TcoWWRRmGs5O9vT1awDs7OxXgvzNQWdKcWiJ/zFyhJTmjRc4tkQs8yIWW5DYPMKm0tocAJpcAUEvx4ORlfn5ep/P91aywHzZJEg+FDxB+KZJ4JT55KH+atsTA5BLx5I5ayB2mwaDSOi4FMLkDcZQ8oKofZytUSh6kVd3a2kqlqAXA5SxbMh7N6euhbIVp+l7XeCtypYeYstHRUaYaI4OZy+X0zWnhzYO+fovSSq18GCXj29vb+oYwNTC5AnFyVwCwaGld8gAwuWs8YMZdHbVaUx3V2qY2Wj92mNZVPGlh07psCWZa12kBTO7CtJQYIHQlXtJkWn96AGZaf2uhb7cga2UNP1wUVKmTCnARJ9OUXf0BVCGAWqf3LjgAAAAASUVORK5CYII='/><br/><h1>Hmmmm... now that was unexpected.</h1>"
		+ "<p><b>{0}</b></p></td></table></td></table></body></html>";
		}
	}

}
