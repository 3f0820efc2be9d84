/*
 * Registers the application as the handler for its document extensions. On Windows it writes
 * per-user registry keys through the reg tool, pointing every extension at one shared class whose
 * open command runs the installed executable on the opened file. The other branch edits the app
 * bundle's Info.plist and updates LaunchServices through lsregister and defaults.
 * createAssociation drives the flow and writes a flag file only after a pass succeeds, so later
 * calls skip the work unless told to ignore the flag. Only the reg commands are waited for; the
 * other tools are started with Runtime.exec and left running.
 */
package com.taldelin.dralevia.ui.support;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.AppFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.FileUtils;

public class RegisterFileAssociation
{

	/**
	 * Passing true forces registration even when the flag already exists; any exception is printed
	 * and swallowed, so callers never see a failure.
	 */
	public static void createAssociation(boolean ignoreFlag)
	{
		if (PlatformSupport.isMac())
			return;

		// The flag is written only after a full pass, so a pass that returns false or throws is
		// retried on the next call.
		if (!ignoreFlag && FeatureUtil.flagExists(FileLocations.FILE_ASSOCIATION_FLAG_PLAT))
			return;

		try
		{
			if (PlatformSupport.isWin())
			{
				if (!registerWin())
					return;
			}
			else
			{
				if (!registerMac())
					return;
			}

			// Reached only when the chosen register method returned true.
			FeatureUtil.createFlag(FileLocations.FILE_ASSOCIATION_FLAG_PLAT);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Returns false without touching the registry when not on Windows or when the executable is
	 * missing; a reg call that throws stops the loop and propagates.
	 */
	public static boolean registerWin() throws IOException, InterruptedException
	{

		if (!PlatformSupport.isWin())
			return false;

		File installPath = FileSupport.getInstallationFile("Cook'n.exe");
		if (installPath == null || !installPath.exists())
			return false;

		String commandStr;
		try
		{
			commandStr = "\"" + "\\\"" + installPath.getCanonicalPath() + "\\\"";
		}
		catch (Exception ex)
		{
			// If canonical resolution fails, the absolute path is used instead, with the same
			// quoting.
			commandStr = "\"" + "\\\"" + installPath.getAbsolutePath() + "\\\"";
		}
		commandStr += " \\\"%1\\\"\"";

		String[] extensions = { "dvo", "mxp", "mx2", "fdx", "fdxz", "ckn", "ck9" };

		Runtime runTime = Runtime.getRuntime();
		for (String extension : extensions)
		{
			// /v "" targets the key's default value and /f overwrites it without a prompt, so
			// running this again is harmless.
			String[] commands = { "reg", "add", "HKCU\\SOFTWARE\\Classes\\." + extension, "/v", "\"\"", "/t", "REG_SZ",
					"/d", "DVOFile", "/f" };
			try
			{
				runCommand(commands);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}

		{
			// One command key serves every extension above, because each one was mapped to the
			// same class name.
			String[] commands = { "reg", "add", "HKCU\\SOFTWARE\\Classes\\DVOFile\\shell\\open\\command", "/v", "\"\"",
					"/t", "REG_SZ", "/d", commandStr, "/f" };
			try
			{
				runCommand(commands);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}

		// A non-zero exit code from reg is only printed in runCommand, so this still returns true
		// in that case.
		return true;
	}

	/**
	 * Reads the error stream to its end before waitFor, so a process that writes a lot of error
	 * output cannot block on a full pipe. Standard output is not read.
	 */
	private static void runCommand(String[] commands) throws IOException, InterruptedException
	{
		Runtime runTime = Runtime.getRuntime();

		Process p = runTime.exec(commands);

		InputStream is = p.getErrorStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		System.err.println("<ERROR>");
		String line;
		while ((line = br.readLine()) != null)
			System.err.println(line);

		System.err.println("</ERROR>");
		int ev = p.waitFor();
		System.out.println("Process exitValue: " + ev);
		p.destroy();
	}

	/**
	 * The bundle plist is read first and the LaunchServices records are cleared and refreshed
	 * before the plist is edited. Per-extension failures are ignored, so this returns false only
	 * when writing the plist fails.
	 */
	private static boolean registerMac()
	{
		File plistFile = FileSupport.getInstallationFile("Cook'n.app" + File.separator + "Contents" + File.separator
				+ "Info.plist");
		String content = AppFileUtils.readFileText(plistFile);

		unregisterMacHandlers();

		refreshMacRegistration();

		// The match ignores case, and the plist is rewritten when either dvo or mxp is missing.
		if (!content.toLowerCase().contains("dvo") || !content.toLowerCase().contains("mxp"))
		{
			try
			{
				String addedContent = content.replace("org.eclipse.eclipse", "com.taldelin.dralevia");
				// Replaces every occurrence of the text 3.6 with the current major.minor, so
				// version 9.2 writes 9.2 in each of those places.
				addedContent = addedContent.replace("3.6", Version.getCurrentVersion().getMajor() + "."
						+ Version.getCurrentVersion().getMinor());
				FileUtils.write(plistFile, addedContent);

				String records = "\n<key>CFBundleDocumentTypes</key>\n" + "<array>\n"
						+ "<dict>\n"
						+ "<key>CFBundleTypeExtensions</key>\n"
						+ "<array>\n"
						+ "<string>dvo</string>\n"
						+ "<string>mxp</string>\n"
						+ "<string>mx2</string>\n"
						+ "<string>fdx</string>\n"
						+ "<string>fdxz</string>\n"
						+ "<string>ckn</string>\n"
						+ "</array>\n"
						+ "<key>CFBundleTypeIconFile</key>\n"
						+ "<string>DRALEVIA.icns</string>\n"
						+ "<key>CFBundleTypeName</key>\n"
						+ "<string>Dralevia File</string>\n"
						+ "<key>CFBundleTypeRole</key>\n"
						+ "<string>Editor</string>\n"
						+ "<key>LSIsAppleDefaultForType</key>\n"
						+ "<true/>\n"
						+ "<key>LSTypeIsPackage</key>\n"
						+ "<true/>\n"
						+ "</dict>\n"
						+ "</array>";

				FileUtils.write(plistFile, records, true);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}

		String[] extensions = { "dvo", "mxp", "mx2", "fdx", "fdxz", "ckn", "ck9" };
		for (String extension : extensions)
		{
			try
			{
				registerMacExtension(extension);
			}
			catch (Exception e)
			{
			}
		}

		return true;
	}

	private static void unregisterMacHandlers()
	{
		int count = 0;
		// Each pass unregisters one path. The 1000 cap stops the loop if the identifier never
		// disappears from the dump.
		while (isMacRegistered() && count < 1000)
		{
			System.out.println("Count " + count);
			count++;

			unregisterMacApp();
		}
	}

	/**
	 * Scans lsregister -dump output and returns true at the first identifier line that contains
	 * the bundle id. An IOException counts as not registered.
	 */
	private static boolean isMacRegistered()
	{
		try
		{
			Process p2 = Runtime.getRuntime().exec(
					new String[] { "/System/Library/Frameworks/CoreServices.framework/Versions/A/Frameworks/LaunchServices.framework/Versions/A/Support/lsregister",
							"-dump" });

			BufferedReader in2 = new BufferedReader(new InputStreamReader(p2.getInputStream()));

			String line;

			while ((line = in2.readLine()) != null)
			{
				if (line.contains("path:") && line.contains(File.separator))
				{
				}
				if (line.contains("identifier:") && line.contains("com.taldelin.dralevia"))
				{
					return true;
				}
			}
			in2.close();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Remembers the most recent path line and stops at the first identifier match, so the path
	 * removed is the last one listed before that identifier. It returns true whenever the dump
	 * could be started, even when nothing matched.
	 */
	private static boolean unregisterMacApp()
	{
		try
		{
			String path = "";
			boolean found = false;
			Process p2 = Runtime.getRuntime().exec(
					new String[] { "/System/Library/Frameworks/CoreServices.framework/Versions/A/Frameworks/LaunchServices.framework/Versions/A/Support/lsregister",
							"-dump" });

			BufferedReader in2 = new BufferedReader(new InputStreamReader(p2.getInputStream()));

			String line;

			while ((line = in2.readLine()) != null)
			{
				if (line.contains("path:") && line.contains(File.separator))
					path = line.substring(line.indexOf(File.separator)).trim();
				if (line.contains("identifier:") && line.contains("com.taldelin.dralevia"))
				{
					found = true;
					break;
				}
			}
			in2.close();
			if (found && path != null && !path.isEmpty())
			{
				System.out.println("Unregistering Path: " + path);
				Runtime.getRuntime().exec(
						new String[] { "/System/Library/Frameworks/CoreServices.framework/Versions/A/Frameworks/LaunchServices.framework/Versions/A/Support/lsregister",
								"-u", path });
			}

			try
			{
				// Runs after every dump, whether or not a path was unregistered, and asks
				// lsregister to kill and rebuild its database across the listed domains.
				Runtime.getRuntime().exec(
						new String[] { "/System/Library/Frameworks/CoreServices.framework/Versions/A/Frameworks/LaunchServices.framework/Versions/A/Support/lsregister",
								"-kill", "-r", "-domain local", "-domain system", "-domain user" });
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Asks lsregister to re-register the installed app bundle, then restarts Finder. Returns false
	 * only when one of the two commands cannot be started.
	 */
	private static boolean refreshMacRegistration()
	{
		File file = FileSupport.getInstallationFile("Cook'n.app");
		System.out.println("Registering Assoc: " + file.getAbsolutePath());
		try
		{
			Runtime.getRuntime().exec(
					new String[] { "/System/Library/Frameworks/CoreServices.framework/Versions/A/Frameworks/LaunchServices.framework/Versions/A/Support/lsregister",
							"-lint", "-f", file.getAbsolutePath() });

		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return false;
		}

		try
		{
			Runtime.getRuntime().exec(new String[] { "killall", "Finder" });
			return true;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Any line of the LaunchServices defaults that contains the bundle id counts as already
	 * registered, whichever extension it came from, and the write is then skipped.
	 */
	private static void registerMacExtension(String extension)
	{
		boolean results = false;
		try
		{
			Process p2 = Runtime.getRuntime().exec(new String[] { "/usr/bin/defaults", "read", "com.apple.LaunchServices" });

			BufferedReader in2 = new BufferedReader(new InputStreamReader(p2.getInputStream()));

			String line;

			while ((line = in2.readLine()) != null)
			{
				if (line.contains("path:") && line.contains(File.separator))
				{
				}
				if (line.contains("com.taldelin.dralevia"))
				{
					results = true;
				}
			}
			in2.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (results)
			return;

		try
		{
			// Appends a handler entry that maps the extension (for example fdx) as a
			// filename-extension tag to the bundle id for all roles.
			Runtime.getRuntime()
					.exec(new String[] { "/usr/bin/defaults", "write", "com.apple.LaunchServices", "LSHandlers",
							"-array-add",
							"<dict><key>LSHandlerContentTag</key><string>" + extension
							+ "</string><key>LSHandlerContentTagClass</key><string>public.filename-extension</string>"
							+ "<key>LSHandlerRoleAll</key>" + "<string>com.taldelin.dralevia</string>" + "</dict>" });

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
