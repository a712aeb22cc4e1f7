// The cloud functions that the app calls, each written from its caller in
// src/main/java/.../services/CloudFunctions.java, doing its work on the database.
// Batch requests fail on this parse-server, so rows are saved and destroyed one by one.
const realtime = require('../realtime');

const master = { useMasterKey: true };

function pointer(className, id) {
  const object = new Parse.Object(className);
  object.id = id;
  return object;
}

// The calls that send userId and authToken act for the user whose session sent them.
function sessionUser(request) {
  if (!request.user || request.user.id !== request.params.userId) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'invalid session');
  }
  return request.user;
}

async function userChat(request) {
  const user = sessionUser(request);
  const chat = await new Parse.Query('Chat').get(request.params.chatId, master);
  const members = (chat.get('users') || []).map((member) => member.id);
  if (!members.includes(user.id)) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'not a member of this chat');
  }
  return { user, chat };
}

// Sets map[key] = value in an object field of the row.
function putIn(object, field, key, value) {
  const map = Object.assign({}, object.get(field) || {});
  map[key] = value;
  object.set(field, map);
}

Parse.Cloud.define('serverTime', () => Date.now());

// The prefix put before file URLs; empty while no cache is set.
Parse.Cloud.define('cacheUrl', () => process.env.CACHE_URL || '');

// ---- Chat

Parse.Cloud.define('updateChatMessagesAsRead', async (request) => {
  const { user, chat } = await userChat(request);
  putIn(chat, 'lastMessageReadAt', user.id, new Date());
  putIn(chat, 'unreadMessagesCount', user.id, 0);
  await chat.save(null, master);
  return 'ok';
});

// Clears the conversation for this user: older messages stay hidden and the chat leaves the list
// until a new message arrives.
Parse.Cloud.define('updateChatMessagesAsHidden', async (request) => {
  const { user, chat } = await userChat(request);
  putIn(chat, 'lastMessageHiddenAt', user.id, new Date());
  putIn(chat, 'unreadMessagesCount', user.id, 0);
  chat.addUnique('hiddenFor', user);
  await chat.save(null, master);
  return 'ok';
});

function favoritesOf(user, chat) {
  return new Parse.Query('Favorite').equalTo('user', user).equalTo('type', 'chat')
    .equalTo('chatId', chat.id);
}

Parse.Cloud.define('createFavoriteChat', async (request) => {
  const { user, chat } = await userChat(request);
  putIn(chat, 'favoriteFor', user.id, true);
  await chat.save(null, master);
  const existing = await favoritesOf(user, chat).first(master);
  if (!existing) {
    const favorite = new Parse.Object('Favorite');
    favorite.setACL(new Parse.ACL(user));
    await favorite.save({ user, type: 'chat', chatId: chat.id }, master);
  }
  return 'ok';
});

Parse.Cloud.define('removeFavoriteChat', async (request) => {
  const { user, chat } = await userChat(request);
  putIn(chat, 'favoriteFor', user.id, false);
  await chat.save(null, master);
  const favorites = await favoritesOf(user, chat).find(master);
  await Promise.all(favorites.map((favorite) => favorite.destroy(master)));
  return 'ok';
});

// A user's last activity, which the app shows, is the last change of their online state.
Parse.Cloud.beforeSave(Parse.User, (request) => {
  if (request.object.dirty('online')) request.object.set('lastActiveAt', new Date());
});

// The app's chat queries leave out chats by "not in hiddenFor", which PostgreSQL matches only on
// a list, so a chat always has one.
Parse.Cloud.beforeSave('Chat', (request) => {
  if (request.object.get('hiddenFor') === undefined) request.object.set('hiddenFor', []);
});

// A new message brings its chat up to date: last message, counts, and the chat back into the
// lists of those who had hidden it; the other members hear of it on their realtime channels.
Parse.Cloud.afterSave('Message', async (request) => {
  if (request.original) return;
  const message = request.object;
  const chat = await new Parse.Query('Chat').get(message.get('chat').id, master);
  const sender = message.get('user');
  chat.set('lastMessage', message);
  chat.set('lastMessageReceivedAt', message.createdAt);
  chat.increment('messagesCount');
  const others = (chat.get('users') || []).filter((member) => !sender || member.id !== sender.id);
  const counts = Object.assign({}, chat.get('unreadMessagesCount') || {});
  for (const member of others) counts[member.id] = (counts[member.id] || 0) + 1;
  chat.set('unreadMessagesCount', counts);
  chat.set('hiddenFor', []);
  await chat.save(null, master);
  for (const member of others) {
    realtime.trigger(`presence-${member.id}`, 'push', { type: 'newMessage', chatId: chat.id, messageId: message.id });
  }
});

// The app leaves out messages by "hiddenFor.objectId" / "readBy.objectId" (arrays of user
// pointers), a dotted "not in" that PostgreSQL can't run; the same filter on the arrays can.
Parse.Cloud.beforeFind('Message', (request) => {
  const where = request.query._where;
  for (const field of ['hiddenFor', 'readBy']) {
    const condition = where[`${field}.objectId`];
    if (!condition || !condition.$nin) continue;
    delete where[`${field}.objectId`];
    const users = condition.$nin.map((id) => ({ __type: 'Pointer', className: '_User', objectId: id }));
    where.$and = (where.$and || []).concat({ $or: [{ [field]: { $exists: false } }, { [field]: { $nin: users } }] });
  }
});

// ---- Notifications

function unseenNotifications(user) {
  return new Parse.Query('Notification').equalTo('target', user).notEqualTo('seen', true);
}

Parse.Cloud.define('countUnseenNotifications', async (request) =>
  unseenNotifications(sessionUser(request)).count(master));

Parse.Cloud.define('updateNotificationsAsSeen', async (request) => {
  const notifications = await unseenNotifications(sessionUser(request)).limit(1000).find(master);
  await Promise.all(notifications.map((notification) => notification.save({ seen: true }, master)));
  return 'ok';
});

// ---- Push receipts, keyed by installation

async function recordPush(request, event) {
  const receipt = new Parse.Object('PushReceipt');
  receipt.setACL(new Parse.ACL());
  await receipt.save({
    pushId: request.params.pushId,
    installationId: request.params.installationId,
    event,
  }, master);
  return 'ok';
}

Parse.Cloud.define('pushReceived', (request) => recordPush(request, 'received'));
Parse.Cloud.define('pushOpened', (request) => recordPush(request, 'opened'));

// ---- Wallpaper stats

// The app ranks wallpapers by these counts, highest first; PostgreSQL would put a wallpaper
// without them first, so a new one starts at zero.
const wallpaperCounts = ['likesCount', 'viewsCount', 'downloadsCount', 'dailyDownloadsCount',
  'weeklyDownloadsCount', 'monthlyDownloadsCount'];

Parse.Cloud.beforeSave('Wallpaper', (request) => {
  for (const count of wallpaperCounts) {
    if (request.object.get(count) === undefined) request.object.set(count, 0);
  }
});

Parse.Cloud.define('incrementWallpaperViews', async (request) => {
  const wallpaper = await new Parse.Query('Wallpaper').get(request.params.wallpaperId, master);
  wallpaper.increment('viewsCount');
  await wallpaper.save(null, master);
  return 'ok';
});

// Each period's count starts again when its period changes: day, ISO-like week, month.
function periodKeys(now) {
  const day = now.toISOString().slice(0, 10);
  const monday = new Date(now);
  monday.setUTCDate(now.getUTCDate() - ((now.getUTCDay() + 6) % 7));
  return { daily: day, weekly: monday.toISOString().slice(0, 10), monthly: day.slice(0, 7) };
}

Parse.Cloud.define('incrementWallpaperDownloads', async (request) => {
  const wallpaper = await new Parse.Query('Wallpaper').get(request.params.wallpaperId, master);
  wallpaper.increment('downloadsCount');
  const keys = periodKeys(new Date());
  for (const period of Object.keys(keys)) {
    if (wallpaper.get(`${period}DownloadsPeriod`) === keys[period]) {
      wallpaper.increment(`${period}DownloadsCount`);
    } else {
      wallpaper.set(`${period}DownloadsPeriod`, keys[period]);
      wallpaper.set(`${period}DownloadsCount`, 1);
    }
  }
  await wallpaper.save(null, master);
  return 'ok';
});

// ---- Feed post shares: a share is a feed post of the sharing user pointing at its parent.

function requireUser(request) {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  return request.user;
}

// ---- Feed posts: a new post is a plain one (action "none", which the feed queries ask for) in
// its author's language and that language's app, and a feed photo is published as a photo post.

async function appOfLanguage(language) {
  const androidApp = language && await new Parse.Query('AndroidApp').equalTo('language', language).first(master);
  return androidApp ? androidApp.get('app') : undefined;
}

Parse.Cloud.beforeSave('FeedPost', async (request) => {
  const post = request.object;
  if (post.existed()) return;
  if (!post.get('action')) post.set('action', 'none');
  if (post.get('language') || !request.user) return;
  const user = await request.user.fetch(master);
  post.set('language', user.get('language'));
  post.set('app', await appOfLanguage(user.get('language')));
});

Parse.Cloud.afterSave('Photo', async (request) => {
  const photo = request.object;
  if (request.original || photo.get('type') !== 'feedPost') return;
  const user = await photo.get('user').fetch(master);
  const post = new Parse.Object('FeedPost');
  const acl = new Parse.ACL(user);
  acl.setPublicReadAccess(true);
  post.setACL(acl);
  await post.save({ user, type: 'photo', photo, language: user.get('language'),
    app: await appOfLanguage(user.get('language')) }, master);
});

Parse.Cloud.define('createFeedPostActionShare', async (request) => {
  const user = requireUser(request);
  const parent = await new Parse.Query('FeedPost').get(request.params.feedPostId, master);
  const share = new Parse.Object('FeedPost');
  const acl = new Parse.ACL(user);
  acl.setPublicReadAccess(true);
  share.setACL(acl);
  await share.save({
    user,
    type: 'action',
    action: 'share',
    feedPostParent: parent,
    app: parent.get('app'),
    language: parent.get('language'),
  }, master);
  await notify('feedPostShare', parent.get('user'), user, { feedPost: parent });
  return { feedPostId: share.id };
});

// The share row's own id is what the feed's owner menu sends; the shared post's id works too.
Parse.Cloud.define('removeFeedPostActionShare', async (request) => {
  const user = requireUser(request);
  const id = request.params.feedPostId;
  const shares = await Parse.Query.or(
    new Parse.Query('FeedPost').equalTo('objectId', id),
    new Parse.Query('FeedPost').equalTo('feedPostParent', pointer('FeedPost', id)),
  ).equalTo('user', user).equalTo('action', 'share').find(master);
  await Promise.all(shares.map((share) => share.destroy(master)));
  return { removed: String(shares.length) };
});

// ---- Counters: the likes and comments of a post, feed post or wallpaper, which the app reads
// from the liked or commented row, follow the Like and Comment rows.

async function countOn(request, field, by) {
  for (const key of ['post', 'feedPost', 'wallpaper']) {
    const target = request.object.get(key);
    if (target) await target.increment(field, by).save(null, master);
  }
}

// ---- Notifications: the rows that the notifications list reads, one for each new row that tells
// another user of something done (user) to them or their post (target); the target reads it and
// marks it seen.

async function notify(type, target, user, fields) {
  if (!target || !user || target.id === user.id) return;
  const notification = new Parse.Object('Notification');
  notification.setACL(new Parse.ACL(target));
  await notification.save(Object.assign({ type, target, user }, fields), master);
}

// To the author of the liked or commented post or feed post.
async function notifyAuthor(request, postType, feedPostType) {
  for (const [key, type] of [['post', postType], ['feedPost', feedPostType]]) {
    const post = request.object.get(key);
    if (post) await notify(type, (await post.fetch(master)).get('user'), request.object.get('user'), { [key]: post });
  }
}

Parse.Cloud.afterSave('Like', async (request) => {
  if (request.original) return;
  await countOn(request, 'likesCount', 1);
  await notifyAuthor(request, 'postLike', 'feedPostLike');
});
Parse.Cloud.afterDelete('Like', (request) => countOn(request, 'likesCount', -1));
Parse.Cloud.afterSave('Comment', async (request) => {
  if (request.original) return;
  await countOn(request, 'commentsCount', 1);
  await notifyAuthor(request, 'postComment', 'feedPostComment');
});
Parse.Cloud.afterDelete('Comment', (request) => countOn(request, 'commentsCount', -1));

Parse.Cloud.afterSave('Follower', (request) => request.original
  || notify('newFollower', request.object.get('target'), request.object.get('user')));
Parse.Cloud.afterSave('ProfileVisited', (request) => request.original
  || notify('profileVisited', request.object.get('target'), request.object.get('user')));

// A user's new text or photo post, to each of their followers.
Parse.Cloud.afterSave('FeedPost', async (request) => {
  const post = request.object;
  if (request.original || !['text', 'photo'].includes(post.get('type'))) return;
  const followers = await new Parse.Query('Follower').equalTo('target', post.get('user')).limit(1000).find(master);
  for (const follower of followers) {
    await notify('followerNewFeedPost', follower.get('user'), post.get('user'), { feedPost: post });
  }
});

// ---- Sign-up: the new user's profile in the chosen language, with its settings row.

async function createProfile(request) {
  const user = requireUser(request);
  const language = await new Parse.Query('Language').get(request.params.languageId, master);
  let settings = user.get('settings');
  if (!settings) {
    settings = new Parse.Object('Settings');
    settings.setACL(new Parse.ACL(user));
    await settings.save({ discoveryShowMen: true, discoveryShowWomen: true,
      discoverySearchLocation: 'country' }, master);
  }
  user.set('language', language);
  user.set('settings', settings);
  await user.save(null, master);
  return { userId: user.id, languageId: language.id };
}

Parse.Cloud.define('createEmailUserProfile', createProfile);
Parse.Cloud.define('createFacebookUserProfile', createProfile);

// ---- Users online in a language

Parse.Cloud.define('countUsersOnline', async (request) =>
  new Parse.Query(Parse.User).equalTo('online', true)
    .equalTo('language', pointer('Language', request.params.languageId)).count(master));
