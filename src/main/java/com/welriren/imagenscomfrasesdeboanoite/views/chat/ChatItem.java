/*
 * Wraps one row of the chat list: a Chat, an app-of-the-day slot or a native ad, with an ItemType
 * telling the list which it is.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat;

import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.NetworkNativeAd;
import com.welriren.imagenscomfrasesdeboanoite.views.ads.nativead.OcNativeAd;

public class ChatItem {
    private Chat chat;
    private int position = 0;
    private OcNativeAd nativeAdItem;
    private NetworkNativeAd nativeAd;
    private ItemType type;

    public ChatItem (Chat chat) {
        this.chat = chat;
        this.type = ItemType.CHAT;
    }

    public ChatItem (Chat chat, ItemType type) {
        this.chat = chat;
        this.type = type;
    }

    /**
     * Ad rows carry no Chat, so getChat returns null for them.
     */
    public ChatItem (OcNativeAd nativeAdItem) {
        this.type = ItemType.OC_NATIVE_AD_LIST_ITEM;
        this.nativeAdItem = nativeAdItem;
    }

    public ChatItem (ItemType type) {
        this.type = type;
    }

    public void setPosition (int position) {
        this.position = position;
    }

    public NetworkNativeAd getNativeAd () {
        return this.nativeAd;
    }

    public ItemType getType () {
        return this.type;
    }

    public Chat getChat () {
        return this.chat;
    }

    public OcNativeAd getNativeAdItem () {
        return this.nativeAdItem;
    }

    /**
     * ChatsListActivity builds CHAT rows from chats, APP_OF_THE_DAY rows with no data, and
     * OC_NATIVE_AD_LIST_ITEM rows from an OcNativeAd.
     */
    public enum ItemType {
        CHAT,
        APP_OF_THE_DAY,
        NATIVE_AD_LIST_ITEM,
        OC_NATIVE_AD_LIST_ITEM
    }
}
