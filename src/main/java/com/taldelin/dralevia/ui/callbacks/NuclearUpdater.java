/*
 * Handles the full-install update path through a lazily created singleton. startNuclearUpdate
 * first fetches the "nuclear" file from the update site, and only if that succeeds starts an
 * UpdateDownloadThread that downloads, unpacks and stages the full update. The static helpers name
 * the platform-specific updater executable and the info file that sit beside the installation.
 */
package com.taldelin.dralevia.ui.callbacks;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public final class NuclearUpdater {

	/**
	 * Bundle-relative path of the updater executable that UpdateDownloadThread copies out of the
	 * ui bundle, chosen by platform.
	 */
	static final String nuclearPath = PlatformSupport.isWin() ? "resources/files/DraleviaNuclearUpdate.exe" : "resources/files/DraleviaNuclearUpdateMac";

	private static NuclearUpdater instance = null;

	private NuclearUpdater() {
	}

	public static NuclearUpdater getInstance() {
		if (instance == null) {
			instance = new NuclearUpdater();
		}
		return instance;
	}

	public final void startNuclearUpdate() {
		if (!downloadNuclear()) {
			return;
		}
		
		new UpdateDownloadThread().start();
	}

	/**
	 * Any failure returns false, so startNuclearUpdate starts no download thread.
	 */
	private static boolean downloadNuclear() {
		// fetch the "nuclear" file from the update site into the temp folder
		File result = FileSupport.getTempFile("nuclear");
		try {
			FileUtils.copyURLToFile(new URL(FileLocations.UPDATE_SITE_URL + "nuclear"), result);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			// the update site has published no nuclear update
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static File getNuclearFile() {
		// Same folder and platform file name that UpdateDownloadThread copies the updater to.
		return new File(FileSupport.getInstallationFile().getParentFile(), PlatformSupport.isWin() ? "DraleviaNuclearUpdate.exe" : "DraleviaNuclearUpdateMac");
	}

	public static File getUpdateInfoFile() {
		return new File(FileSupport.getInstallationFile().getParentFile(), "DraleviaUpdate.txt");
	}
}
