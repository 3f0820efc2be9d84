package com.taldelin.dralevia.pinterest.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestAuthException;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestInvalidUserException;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestLimitExceedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client of the Pinterest REST API (JSON answers {"data": ..., "page": {"cursor": ...}}), called
 * with the user's OAuth access token, at {@value #DEFAULT_URL}. HTTP 401/403 throw {@link PinterestAuthException}, 404
 * {@link PinterestInvalidUserException}, 429 {@link PinterestLimitExceedException}.
 */
public class PinterestAPI {

	public static final String DEFAULT_URL = "https://api.pinterest.com/v1";

	private static final int TIMEOUT = 15000;

	private static final Gson GSON = new Gson();

	private final String accessToken;

	private PinterestUser currentUser;

	public PinterestAPI() {
		this(null);
	}

	public PinterestAPI(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * @return the user the token belongs to (asked once); a user without names when there is no
	 *         token or Pinterest can't tell (the failure is logged), so callers can go on
	 */
	public PinterestUser getCurrentUser() {
		if (currentUser == null) {
			if (accessToken == null || accessToken.isEmpty()) {
				return new PinterestUser();
			}
			try {
				JsonElement data = get("/me/", null).get("data");
				if (data == null || !data.isJsonObject()) {
					return new PinterestUser();
				}
				currentUser = GSON.fromJson(data, PinterestUser.class);
			} catch (RuntimeException e) {
				System.err.println("Pinterest user not read: " + e.getMessage());
				return new PinterestUser();
			}
		}
		return currentUser;
	}

	/**
	 * @param username the board owner (none: no boards)
	 * @param withSections also fetch the sections of each board
	 */
	public List<PinterestAPIBoard> getBoardsForUser(String username, boolean withSections) {
		List<PinterestAPIBoard> boards = new ArrayList<PinterestAPIBoard>();
		if (username == null || username.isEmpty()) {
			return boards;
		}
		String cursor = null;
		do {
			JsonObject answer = get("/users/" + encode(username) + "/boards/", cursor);
			List<PinterestAPIBoard> page = GSON.fromJson(answer.get("data"),
					new TypeToken<List<PinterestAPIBoard>>() { }.getType());
			if (page != null) {
				for (PinterestAPIBoard board : page) {
					complete(board, username);
					if (withSections) {
						getSectionsForBoard(username, board, true);
					}
					boards.add(board);
				}
			}
			cursor = nextCursor(answer);
		} while (cursor != null);
		return boards;
	}

	/**
	 * @param username the board owner
	 * @param board the board's name or its URL part
	 * @return the board, or null when the answer holds none
	 */
	public PinterestAPIBoard getBoard(String username, String board) {
		JsonElement data = get("/boards/" + encode(username) + "/" + encode(slug(board)) + "/", null).get("data");
		if (data == null || data.isJsonNull()) {
			return null;
		}
		return complete(GSON.fromJson(data, PinterestAPIBoard.class), username);
	}

	/**
	 * All pins of a board, from the given page on (null: from the first).
	 *
	 * @throws PinterestLimitExceedException holding the page to resume from and the pins fetched before it
	 */
	public List<PinterestAPIPin> getPinsFromBoard(String username, String board, PinterestPage page) {
		return getPins("/boards/" + encode(username) + "/" + encode(slug(board)) + "/pins/", page);
	}

	/**
	 * All pins of a board section, from the given page on (null: from the first).
	 */
	public List<PinterestAPIPin> getPinsFromSection(PinterestAPISection section, PinterestPage page) {
		PinterestAPIBoard board = section.getBoard();
		return getPins("/boards/" + encode(board.getUsername()) + "/" + encode(slug(boardPart(board))) + "/sections/"
				+ encode(section.getId()) + "/pins/", page);
	}

	/**
	 * @param username the board owner
	 * @param board the board
	 * @param attach also keep the sections on the board (getSections)
	 */
	public List<PinterestAPISection> getSectionsForBoard(String username, PinterestAPIBoard board, boolean attach) {
		String owner = board.getUsername() != null ? board.getUsername() : username;
		JsonObject answer = get("/boards/" + encode(owner) + "/" + encode(slug(boardPart(board))) + "/sections/", null);
		List<PinterestAPISection> sections = GSON.fromJson(answer.get("data"),
				new TypeToken<List<PinterestAPISection>>() { }.getType());
		if (sections == null) {
			sections = Collections.emptyList();
		}
		for (PinterestAPISection section : sections) {
			section.setBoard(board);
		}
		if (attach) {
			board.setSections(sections);
		}
		return sections;
	}

	private List<PinterestAPIPin> getPins(String path, PinterestPage page) {
		List<PinterestAPIPin> pins = new ArrayList<PinterestAPIPin>();
		String cursor = page == null ? null : page.getCursor();
		do {
			JsonObject answer;
			try {
				answer = get(path, cursor);
			} catch (PinterestLimitExceedException e) {
				throw new PinterestLimitExceedException(e.getMessage(), new PinterestPage(cursor), pins);
			}
			List<PinterestAPIPin> part = GSON.fromJson(answer.get("data"),
					new TypeToken<List<PinterestAPIPin>>() { }.getType());
			if (part != null) {
				pins.addAll(part);
			}
			cursor = nextCursor(answer);
		} while (cursor != null);
		return pins;
	}

	/** The board part of the board's URL, else its name. */
	private static String boardPart(PinterestAPIBoard board) {
		if (board.getUrl() != null) {
			String[] parts = board.getUrl().split("[/]");
			for (int i = parts.length - 1; i >= 0; i--) {
				if (!parts[i].isEmpty()) {
					return parts[i];
				}
			}
		}
		return board.getName();
	}

	private static PinterestAPIBoard complete(PinterestAPIBoard board, String username) {
		String part = board.getUrl() != null ? boardPart(board) : slug(board.getName());
		if (board.getUsername() == null) {
			board.setUsername(username);
		}
		if (board.getUrl() == null) {
			board.setUrl("https://www.pinterest.com/" + board.getUsername() + "/" + part + "/");
		}
		if (board.getBoardId() == null) {
			board.setBoardId(board.getUsername() + "/" + part);
		}
		return board;
	}

	/** The URL part Pinterest makes of a board name: "Mom's Quick Dinners" is "moms-quick-dinners". */
	static String slug(String name) {
		if (name == null) {
			return "";
		}
		String s = name.trim().toLowerCase().replaceAll("['\u2019]", "").replaceAll("[^a-z0-9_]+", "-");
		s = s.replaceAll("^-+", "").replaceAll("-+$", "");
		return s;
	}

	private static String nextCursor(JsonObject answer) {
		JsonElement page = answer.get("page");
		if (page == null || !page.isJsonObject()) {
			return null;
		}
		JsonElement cursor = page.getAsJsonObject().get("cursor");
		return cursor == null || cursor.isJsonNull() || cursor.getAsString().isEmpty() ? null : cursor.getAsString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			return s;
		}
	}

	private JsonObject get(String path, String cursor) {
		StringBuilder address = new StringBuilder(DEFAULT_URL);
		address.append(path).append("?access_token=").append(encode(accessToken));
		if (cursor != null) {
			address.append("&cursor=").append(encode(cursor));
		}
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(address.toString()).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			int status = con.getResponseCode();
			if (status == 401 || status == 403) {
				throw new PinterestAuthException("Pinterest refused the access token (" + status + ")");
			}
			if (status == 404) {
				throw new PinterestInvalidUserException("Not found on Pinterest: " + path);
			}
			if (status == 429) {
				throw new PinterestLimitExceedException("Pinterest API limit reached", new PinterestPage(cursor));
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("Pinterest answered " + status + " for " + path);
			}
			try (InputStream in = con.getInputStream()) {
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Pinterest request failed: " + path, e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
