/*
 * Callbacks by which a chat list tab reports favorite changes and chat updates to its host.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat.tabs;

import com.welriren.imagenscomfrasesdeboanoite.models.Chat;

public interface ChatFavoritesListener {
    void onFavoriteAdded(Chat chat);
    void onFavoriteRemoved(Chat chat);
    void onChatUpdated(Chat chat);
}
