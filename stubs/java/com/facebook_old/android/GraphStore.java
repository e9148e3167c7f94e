/*
 * Stand-in for the Facebook Graph service behind AsyncFacebookRunner and the login dialog; it has
 * no counterpart in the SDKs. It issues tokens (a user token to the login stand-in, page tokens
 * through me/accounts) and remembers them in a SharedPreferences file once FacebookSdk knows the
 * application context, so a saved token still works in a later process. Posts are kept in a
 * process-wide list with ids made here.
 *
 * Paths answered (a leading "/" and a "vN.N/" version are ignored; "me" is the token's owner):
 * POST {id}/feed (message, link, picture), POST {id}/photos (source, message), GET me/accounts,
 * GET {post id} (fields). The user manages one page, PAGE_ID.
 */
package com.facebook_old.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphStore {
	public static final String USER_ID = "10000000001";
	private static final String PAGE_ID = "20000000001";
	private static final String PAGE_NAME = "Stand-in page";

	private static final String PREFS_NAME = "facebook_graph_stand_in";

	/** token to the id of the user or page it was issued for */
	private static final Map<String, String> sTokens = new HashMap<String, String>();
	private static final List<Post> sPosts = new ArrayList<Post>();
	private static long sNextId = 1;

	private static class Post {
		String mId;
		String mMessage;
		String mLink;
		String mPicture;
		byte[] mSource;
	}

	private GraphStore() {
	}

	/**
	 * A new token for the user (USER_ID) or one of the user's pages.
	 */
	public static synchronized String issueToken(String ownerId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sTokens.put(token, ownerId);
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().putString(token, ownerId).commit();
		}
		return token;
	}

	public static synchronized void revokeToken(String token) {
		if (token == null) {
			return;
		}
		sTokens.remove(token);
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().remove(token).commit();
		}
	}

	/**
	 * The JSON answer to a request, or a FacebookError when the request is refused.
	 */
	public static synchronized String answer(String graphPath, Bundle params, String httpMethod,
			String token) throws FacebookError {
		String owner = ownerOf(token);
		if (owner == null) {
			throw new FacebookError("Invalid OAuth access token.");
		}

		String path = graphPath.replaceFirst("^/?(v\\d+\\.\\d+/)?", "");
		String[] parts = path.split("/");
		String node = parts[0].equals("me") ? owner : parts[0];
		String edge = parts.length > 1 ? parts[1] : "";
		boolean isPost = "POST".equalsIgnoreCase(httpMethod);

		try {
			if (parts.length <= 2 && isPost && (edge.equals("feed") || edge.equals("photos"))) {
				if (!node.equals(owner)) {
					throw new FacebookError("(#200) The token may not post as " + node);
				}
				return edge.equals("feed") ? postFeed(node, params) : postPhoto(node, params);
			}
			if (parts.length == 2 && !isPost && edge.equals("accounts") && node.equals(USER_ID)
					&& owner.equals(USER_ID)) {
				return accounts();
			}
			if (parts.length == 1 && !isPost) {
				return readPost(node, params);
			}
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
		throw new FacebookError("Unsupported " + httpMethod + " request: /" + path);
	}

	private static String postFeed(String ownerId, Bundle params) throws JSONException {
		Post post = new Post();
		post.mMessage = params.getString("message");
		post.mLink = params.getString("link");
		post.mPicture = params.getString("picture");
		if (isEmpty(post.mMessage) && isEmpty(post.mLink) && isEmpty(post.mPicture)) {
			throw new FacebookError("(#100) A message or an attachment is required");
		}
		post.mId = ownerId + "_" + (sNextId++);
		sPosts.add(post);
		return new JSONObject().put("id", post.mId).toString();
	}

	/**
	 * The photo gets its own id, and the post that shows it an id made from the owner and that.
	 */
	private static String postPhoto(String ownerId, Bundle params) throws JSONException {
		byte[] source = params.getByteArray("source");
		if (source == null || source.length == 0) {
			throw new FacebookError("(#324) An image file is required");
		}
		String photoId = String.valueOf(sNextId++);
		Post post = new Post();
		post.mId = ownerId + "_" + photoId;
		post.mMessage = params.getString("message");
		post.mSource = source;
		post.mLink = "https://www.facebook.com/photo.php?fbid=" + photoId;
		post.mPicture = "https://graph.facebook.com/" + photoId + "/picture";
		sPosts.add(post);
		return new JSONObject().put("id", photoId).put("post_id", post.mId).toString();
	}

	/**
	 * What was posted so far, oldest first, for a run to look at: id, message, link, picture and
	 * sourceBytes (the size of the uploaded photo, 0 for a feed post) of each post.
	 */
	public static synchronized List<Map<String, String>> posts() {
		List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
		for (Post post : sPosts) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", post.mId);
			map.put("message", post.mMessage);
			map.put("link", post.mLink);
			map.put("picture", post.mPicture);
			map.put("sourceBytes", String.valueOf(post.mSource == null ? 0 : post.mSource.length));
			posts.add(map);
		}
		return posts;
	}

	private static String accounts() throws JSONException {
		JSONObject page = new JSONObject()
				.put("id", PAGE_ID)
				.put("name", PAGE_NAME)
				.put("access_token", issueToken(PAGE_ID));
		return new JSONObject().put("data", new JSONArray().put(page)).toString();
	}

	/**
	 * The id and the fields asked for (all when no "fields" parameter is given) that the post has.
	 */
	private static String readPost(String id, Bundle params) throws JSONException {
		for (Post post : sPosts) {
			if (post.mId.equals(id)) {
				String fields = params == null ? null : params.getString("fields");
				if (fields == null) {
					fields = "message,link,picture";
				}
				JSONObject json = new JSONObject().put("id", post.mId);
				for (String field : fields.split(",")) {
					field = field.trim();
					String value = field.equals("message") ? post.mMessage
							: field.equals("link") ? post.mLink
									: field.equals("picture") ? post.mPicture : null;
					if (value != null) {
						json.put(field, value);
					}
				}
				return json.toString();
			}
		}
		throw new FacebookError("Unsupported get request. Object with ID '" + id + "' does not exist");
	}

	private static String ownerOf(String token) {
		if (token == null || token.length() == 0) {
			return null;
		}
		String owner = sTokens.get(token);
		if (owner == null) {
			SharedPreferences prefs = prefs();
			owner = prefs == null ? null : prefs.getString(token, null);
			if (owner != null) {
				sTokens.put(token, owner);
			}
		}
		return owner;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static SharedPreferences prefs() {
		Context context = FacebookSdk.getApplicationContext();
		return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
