/*
 * Static wrappers around Parse Cloud Code functions. Each method builds a parameter map, calls
 * ParseCloud.callFunctionInBackground and hands the result and the error to the caller's callback.
 * The map usually holds the current user's object id and session token, the current installation
 * id, or a target object id. Methods that need the user read User.getCurrentUser() synchronously,
 * so they require a logged-in user. countUsersOnline first resolves a language from the user or
 * the app record before calling the server.
 */
package com.welriren.imagenscomfrasesdeboanoite.services;

import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.Language;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import java.util.HashMap;

public class CloudFunctions {

	/**
	 * Receives the server clock value parsed as a Long, or 0 together with the error on failure.
	 */
	public interface TimeCallback {
		void onResult(Long timestamp, ParseException e);
	}

	// ----------------------------------------
	// Server Time
	// ----------------------------------------

	public static void getServerTime(final TimeCallback callback) {
		// serverTime takes no arguments, so an empty map is sent.
		HashMap<String, Object> params = new HashMap<String, Object>();

		ParseCloud.callFunctionInBackground("serverTime", params, new FunctionCallback<Object>() {
			public void done(Object response, ParseException exception) {
				if (exception == null) {
					// The response is parsed from its string form, so a reply of 1234 yields 1234L
					// whether the server sent a number or a numeric string.
					callback.onResult(Long.valueOf(response.toString()), exception);
				}

				else {
					// On failure the timestamp is 0, so callers must check the exception before
					// using the value.
					callback.onResult(0L, exception);
				}
			}
		});
	}

	// ----------------------------------------
	// Cache
	// ----------------------------------------

	public static void getCacheUrl(final FunctionCallback<String> callback) {
		HashMap<String, Object> params = new HashMap<>();

		ParseCloud.callFunctionInBackground("cacheUrl", params, new FunctionCallback() {
            // Both overloads route to handleResult, so whichever one the Parse SDK invokes reaches
            // the caller; the result is cast to String and the Throwable to ParseException.
            @Override
            public void done(Object o, ParseException e) {
                handleResult((String) o, e);
            }

			@Override
			public void done(Object o, Throwable throwable) {
				handleResult((String) o, (ParseException) throwable);
			}

			public void handleResult(String response, ParseException exception) {
                // Passes the response and error on unchanged; unlike the push and stats calls,
                // there is no null check on the callback.
                callback.done(response, exception);
            }
        });
	}

	// ----------------------------------------
	// Chat
	// ----------------------------------------

	public static void markChatMessagesAsRead(String chatId, final FunctionCallback<String> callback) {
		HashMap<String, Object> params = new HashMap<>();
		// User.getCurrentUser() must be non-null here; its object id and session token are sent
		// with the chat id as the identity for the call.
		params.put("userId", User.getCurrentUser().getObjectId());
		params.put("chatId", chatId);
		params.put("authToken", User.getCurrentUser().getSessionToken());

		ParseCloud.callFunctionInBackground("updateChatMessagesAsRead", params, new FunctionCallback() {
			@Override
			public void done(Object o, ParseException e) {
				handleResult((String) o, e);
			}

			@Override
			public void done(Object o, Throwable throwable) {
				handleResult((String) o, (ParseException) throwable);
			}

			public void handleResult(String response, ParseException exception) {
				callback.done(response, exception);
			}
		});
	}

	/**
	 * Same shape as markChatMessagesAsRead, differing only in the cloud function name.
	 */
	public static void hideChatMessages(String chatId, final FunctionCallback<String> callback) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", User.getCurrentUser().getObjectId());
		params.put("chatId", chatId);
		params.put("authToken", User.getCurrentUser().getSessionToken());

		ParseCloud.callFunctionInBackground("updateChatMessagesAsHidden", params, new FunctionCallback() {
			@Override
			public void done(Object o, ParseException e) {
                handleResult((String) o, e);
			}

            @Override
            public void done(Object o, Throwable throwable) {
                handleResult((String) o, (ParseException) throwable);
            }

			public void handleResult(String response, ParseException exception) {
				callback.done(response, exception);
			}
		});
	}

	/**
	 * Sends the same user id, chat id and token as the other chat calls; the callback gets the
	 * server's String result.
	 */
	public static void createFavoriteChat(String chatId, final FunctionCallback<String> callback) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", User.getCurrentUser().getObjectId());
		params.put("chatId", chatId);
		params.put("authToken", User.getCurrentUser().getSessionToken());

		ParseCloud.callFunctionInBackground("createFavoriteChat", params, new FunctionCallback() {
			@Override
			public void done(Object o, ParseException e) {
				handleResult((String) o, e);
			}

			@Override
			public void done(Object o, Throwable throwable) {
				handleResult((String) o, (ParseException) throwable);
			}

			public void handleResult(String response, ParseException exception) {
				callback.done(response, exception);
			}
		});
	}

	/**
	 * Counterpart of createFavoriteChat, with the same parameters.
	 */
	public static void removeFavoriteChat(String chatId, final FunctionCallback<String> callback) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", User.getCurrentUser().getObjectId());
		params.put("chatId", chatId);
		params.put("authToken", User.getCurrentUser().getSessionToken());

		ParseCloud.callFunctionInBackground("removeFavoriteChat", params, new FunctionCallback() {
			@Override
			public void done(Object o, ParseException e) {
				handleResult((String) o, e);
			}

			@Override
			public void done(Object o, Throwable throwable) {
				handleResult((String) o, (ParseException) throwable);
			}

			public void handleResult(String response, ParseException exception) {
				callback.done(response, exception);
			}
		});
	}

	// ----------------------------------------
	// Notifications
	// ----------------------------------------

	public static void markNotificationsAsSeen(final FunctionCallback<String> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only the user id and token are sent; no notification ids are passed, so the server picks
		// which notifications to mark.
		params.put("userId", User.getCurrentUser().getObjectId());
		params.put("authToken", User.getCurrentUser().getSessionToken());

		ParseCloud.callFunctionInBackground("updateNotificationsAsSeen", params, new FunctionCallback() {
			@Override
			public void done(Object o, ParseException e) {
				handleResult((String) o, e);
			}

			@Override
			public void done(Object o, Throwable throwable) {
				handleResult((String) o, (ParseException) throwable);
			}

			public void handleResult(String response, ParseException exception) {
				callback.done(response, exception);
			}
		});
	}

	public static void countUnseenNotifications(final FunctionCallback<Integer> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", User.getCurrentUser().getObjectId());
		params.put("authToken", User.getCurrentUser().getSessionToken());

		ParseCloud.callFunctionInBackground("countUnseenNotifications", params, new FunctionCallback() {
			@Override
			public void done(Object o, ParseException e) {
				// The result is cast to Integer, unlike the String-typed calls.
				handleResult((Integer) o, e);
			}

			@Override
			public void done(Object o, Throwable throwable) {
				handleResult((Integer) o, (ParseException) throwable);
			}

			public void handleResult(Integer response, ParseException exception) {
				callback.done(response, exception);
			}
		});
	}

	// ----------------------------------------
	// Push
	// ----------------------------------------

	public static void sendPushReceived(String pushId, final FunctionCallback<String> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Push tracking is keyed by the device installation rather than the user, so no logged-in
		// user is needed.
		params.put("installationId", ParseInstallation.getCurrentInstallation().getObjectId());
		params.put("pushId", pushId);

		ParseCloud.callFunctionInBackground("pushReceived", params, new FunctionCallback() {
			@Override
			public void done(Object o, ParseException e) {
				handleResult((String) o, e);
			}

			@Override
			public void done(Object o, Throwable throwable) {
				handleResult((String) o, (ParseException) throwable);
			}

			public void handleResult(String response, ParseException exception) {
				// A null callback is allowed here, as in the other push and stats calls; the
				// result is then dropped.
				if (callback != null) {
					callback.done(response, exception);
				}
			}
		});
	}

	public static void sendPushOpened(String pushId, final FunctionCallback<String> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("installationId", ParseInstallation.getCurrentInstallation().getObjectId());
		params.put("pushId", pushId);

		ParseCloud.callFunctionInBackground("pushOpened", params, new FunctionCallback() {
			@Override
			public void done(Object o, ParseException e) {
				handleResult((String) o, e);
			}

			@Override
			public void done(Object o, Throwable throwable) {
				handleResult((String) o, (ParseException) throwable);
			}

			public void handleResult(String response, ParseException exception) {
				if (callback != null) {
					callback.done(response, exception);
				}
			}
		});
	}

	// -------------------------------
	// Stats
	// -------------------------------

	public static void incrementWallpaperViews(String wallpaperId, final FunctionCallback<String> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Keyed by installation and wallpaper id; the callback may be null.
		params.put("installationId", ParseInstallation.getCurrentInstallation().getObjectId());
		params.put("wallpaperId", wallpaperId);

		ParseCloud.callFunctionInBackground("incrementWallpaperViews", params, new FunctionCallback() {
			@Override
			public void done(Object o, ParseException e) {
				handleResult((String) o, e);
			}

			@Override
			public void done(Object o, Throwable throwable) {
				handleResult((String) o, (ParseException) throwable);
			}

			public void handleResult(String response, ParseException exception) {
				if (callback != null) {
					callback.done(response, exception);
				}
			}
		});
	}

	public static void incrementWallpaperDownloads(String wallpaperId, final FunctionCallback<String> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("installationId", ParseInstallation.getCurrentInstallation().getObjectId());
		params.put("wallpaperId", wallpaperId);

		ParseCloud.callFunctionInBackground("incrementWallpaperDownloads", params, new FunctionCallback() {
			@Override
			public void done(Object o, ParseException e) {
				handleResult((String) o, e);
			}

			@Override
			public void done(Object o, Throwable throwable) {
				handleResult((String) o, (ParseException) throwable);
			}

			public void handleResult(String response, ParseException exception) {
				if (callback != null) {
					callback.done(response, exception);
				}
			}
		});
	}

	// ----------------------------------------
	// Social
	// ----------------------------------------

	public static void createFeedPostShare(String postId, FunctionCallback<HashMap<String, String>> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("feedPostId", postId);

		// No adapting is done: the caller's typed callback is handed to the SDK as it is.
		ParseCloud.callFunctionInBackground("createFeedPostActionShare", params, callback);
	}

	public static void removeFeedPostShare(String postId, FunctionCallback<HashMap<String, String>> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("feedPostId", postId);

		ParseCloud.callFunctionInBackground("removeFeedPostActionShare", params, callback);
	}

	// ----------------------------------------
	// Sign-up
	// ----------------------------------------

	public static void createFacebookProfile(String languageId, FunctionCallback<HashMap<String, String>> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only the language id is put in the map; no user id or token is passed.
		params.put("languageId", languageId);

		ParseCloud.callFunctionInBackground("createFacebookUserProfile", params, callback);
	}

	public static void createEmailProfile(String languageId, FunctionCallback<HashMap<String, String>> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("languageId", languageId);

		ParseCloud.callFunctionInBackground("createEmailUserProfile", params, callback);
	}

	// -----------------------------------------
	// Count users online in application
	// -----------------------------------------

	public static void countUsersOnline(final FunctionCallback<Integer> callback) {
		// The app record is fetched first, so a language is still available when no user is logged
		// in.
		Application.getAndroidApp(new GetCallback() {
			@Override
			public void done(ParseObject object, ParseException e) {
				handleApp((AndroidApp) object, e);
			}

			@Override
			public void done(Object o, Throwable throwable) {
				handleApp((AndroidApp) o, (ParseException) throwable);
			}

			public void handleApp(AndroidApp app, ParseException e) {
				if (e != null) {
					// A failed app fetch is reported with a null count and no cloud call.
					callback.done(null, e);
				}

				else {
					Language language = null;

					if (User.isLoggedIn()) {
						// A logged-in user's language takes precedence over the app record's
						// language.
						language = User.getCurrentUser().getLanguage();
					}

					else {
						language = app.getLanguage();
					}

					if (language == null) {
						// A missing language is reported as a ParseException with code 100 and the
						// message "Language is null", and the server is not called.
						callback.done(null, new ParseException(100, "Language is null"));
					}

					else {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("languageId", language.getObjectId());

						// The caller's Integer callback is passed straight to the SDK.
						ParseCloud.callFunctionInBackground("countUsersOnline", params, callback);
					}
				}
			}
		});
	}
}
