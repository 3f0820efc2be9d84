package com.taldelin.dralevia.pinterest;

import com.taldelin.dralevia.core.util.Timespan;
import com.taldelin.dralevia.pinterest.api.PinterestAPI;
import com.taldelin.dralevia.pinterest.api.PinterestAPIPin;
import com.taldelin.dralevia.pinterest.api.PinterestAPISection;
import com.taldelin.dralevia.pinterest.api.PinterestPage;
import com.taldelin.dralevia.pinterest4j.Pin;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestLimitExceedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the pins of boards and sections as {@link Pin}s to import. When the API limit is
 * reached the listener decides: 1 stops (the pins fetched so far are returned), anything else
 * waits an hour and resumes where the limit was hit. Without a listener the fetch stops.
 */
public final class PinterestUtil {

	private static PinterestUtil instance;

	private PinterestUtil() {
	}

	public static synchronized PinterestUtil getInstance() {
		if (instance == null) {
			instance = new PinterestUtil();
		}
		return instance;
	}

	/**
	 * @return the board part of a board URL: "https://www.pinterest.com/ann/soups/" gives "soups"
	 */
	public String getBoardIdFromUrl(String url) {
		if (url == null) {
			return null;
		}
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		String[] parts = path.split("[/]");
		for (int i = parts.length - 1; i >= 0; i--) {
			if (!parts[i].isEmpty()) {
				return parts[i];
			}
		}
		return path;
	}

	/**
	 * The pins of a board.
	 *
	 * @param username board owner
	 * @param boardName board name, used when the URL gives no board part
	 * @param token OAuth access token
	 * @param url board URL
	 * @param uniqueId the board's key (unused by the request)
	 * @param listener asked when the API limit is reached; may be null
	 */
	public List<Pin> getPins(String username, String boardName, String token, String url, String uniqueId,
			PinterestLimitExceedListener listener) {
		PinterestAPI api = new PinterestAPI(token);
		String board = url != null ? getBoardIdFromUrl(url) : boardName;
		List<PinterestAPIPin> apiPins = new ArrayList<PinterestAPIPin>();
		PinterestPage page = null;
		while (true) {
			try {
				apiPins.addAll(api.getPinsFromBoard(username, board, page));
				break;
			} catch (PinterestLimitExceedException e) {
				apiPins.addAll(e.getPins());
				page = e.getPage();
				if (!waitForLimit(listener)) {
					break;
				}
			}
		}
		return toPins(apiPins);
	}

	/**
	 * The pins of a board section.
	 */
	public List<Pin> getPins(String username, PinterestAPISection section, PinterestAPI api,
			PinterestLimitExceedListener listener) {
		List<PinterestAPIPin> apiPins = new ArrayList<PinterestAPIPin>();
		if (section == null || section.getBoard() == null) {
			return toPins(apiPins);
		}
		if (section.getBoard().getUsername() == null) {
			section.getBoard().setUsername(username);
		}
		PinterestPage page = null;
		while (true) {
			try {
				apiPins.addAll(api.getPinsFromSection(section, page));
				break;
			} catch (PinterestLimitExceedException e) {
				apiPins.addAll(e.getPins());
				page = e.getPage();
				if (!waitForLimit(listener)) {
					break;
				}
			}
		}
		return toPins(apiPins);
	}

	/** @return true to go on after waiting an hour */
	private static boolean waitForLimit(PinterestLimitExceedListener listener) {
		if (listener == null || listener.apiLimitExceeded() == 1) {
			return false;
		}
		try {
			Thread.sleep(Timespan.ONE_HOUR.milliseconds());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		return true;
	}

	private static List<Pin> toPins(List<PinterestAPIPin> apiPins) {
		List<Pin> pins = new ArrayList<Pin>();
		for (PinterestAPIPin p : apiPins) {
			String image = null;
			if (p.getImage() != null) {
				PinterestAPIPin.Image original = p.getImage().get("original");
				if (original == null && !p.getImage().isEmpty()) {
					original = p.getImage().values().iterator().next();
				}
				image = original == null ? null : original.getUrl();
			}
			pins.add(new Pin(p.getId(), p.getLink(), p.getNote(), image));
		}
		return pins;
	}
}
