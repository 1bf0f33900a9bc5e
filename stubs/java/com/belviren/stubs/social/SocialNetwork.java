// Stand-in for the Twitter and Facebook services (sign-in, account data and picture, friends,
// posting), which are not rebuilt. Sign-in succeeds only for the account the run sets with
// setAccount; a post is accepted only with a live sign-in token and is recorded for the run to read.
package com.belviren.stubs.social;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SocialNetwork {

	public static final SocialNetwork TWITTER = new SocialNetwork("Twitter");
	public static final SocialNetwork FACEBOOK = new SocialNetwork("Facebook");

	/** The account's profile picture (stubs/resources/social/picture.png), an address URL.openStream opens. */
	public static final String PICTURE_URL = SocialNetwork.class.getResource("/social/picture.png").toString();

	/** One accepted post: to whom ("me" for one's own status or wall) and its text. */
	public static final class Post {
		public final String to;
		public final String text;

		Post(String to, String text) {
			this.to = to;
			this.text = text;
		}
	}

	private final String name;
	private String user;
	private String password;
	private String displayName;
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, String> friends = new HashMap<String, String>();
	private final Set<String> following = new HashSet<String>();
	private final List<Post> posts = new ArrayList<Post>();
	private int nextToken = 1;

	private SocialNetwork(String name) {
		this.name = name;
	}

	/** The one account that can sign in during this run. */
	public synchronized void setAccount(String user, String password, String displayName) {
		this.user = user;
		this.password = password;
		this.displayName = displayName;
	}

	/** A friend findable by name, with the id posts to them go to. */
	public synchronized void addFriend(String name, String id) {
		friends.put(name.toLowerCase(), id);
	}

	/** Forgets the account, sign-ins, friends and posts. */
	public synchronized void reset() {
		user = password = displayName = null;
		tokens.clear();
		friends.clear();
		following.clear();
		posts.clear();
	}

	/** A token for the run's account when user and password are its own, else null. */
	public synchronized String signIn(String user, String password) {
		if (this.user == null || !this.user.equals(user) || !this.password.equals(password)) {
			return null;
		}
		return newToken();
	}

	/** Sign-in through the service's own page: a token for the run's account, null when none is set. */
	public synchronized String signIn() {
		return user == null ? null : newToken();
	}

	private String newToken() {
		String token = name.toLowerCase() + "-token-" + nextToken++;
		tokens.add(token);
		return token;
	}

	public synchronized boolean isSignedIn(String token) {
		return token != null && tokens.contains(token);
	}

	/** The signed-in account's display name, or null for a token that is not signed in. */
	public synchronized String accountName(String token) {
		return isSignedIn(token) ? displayName : null;
	}

	/** The signed-in account's profile picture address, or null for a token that is not signed in. */
	public synchronized String accountPicture(String token) {
		return isSignedIn(token) ? PICTURE_URL : null;
	}

	/** The signed-in account's user id, or null. */
	public synchronized String accountId(String token) {
		return isSignedIn(token) ? user : null;
	}

	/** The id of the friend with this name, or null when there is none (or no sign-in). */
	public synchronized String findFriend(String token, String friendName) {
		return isSignedIn(token) && friendName != null ? friends.get(friendName.toLowerCase()) : null;
	}

	public synchronized boolean isFollowing(String token, String other) {
		return isSignedIn(token) && following.contains(other);
	}

	public synchronized boolean follow(String token, String other) {
		if (!isSignedIn(token)) {
			return false;
		}
		following.add(other);
		return true;
	}

	/** Records the post; false (nothing recorded) without a live sign-in. */
	public synchronized boolean post(String token, String to, String text) {
		if (!isSignedIn(token)) {
			return false;
		}
		posts.add(new Post(to, text));
		return true;
	}

	public synchronized List<Post> posts() {
		return new ArrayList<Post>(posts);
	}

	/** The error text the service answers a refused sign-in with. */
	public String signInRefusal() {
		return name + ": wrong user name or password.";
	}

	/** The error text the service answers a call without a live sign-in with. */
	public String refusal() {
		return name + ": not signed in.";
	}
}
