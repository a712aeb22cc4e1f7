/*
 * Builds a three-item options menu for one chat and reports the tapped item to an OptionListener
 * as an OptionAction. Both the labels and the meaning of the second item depend on
 * chat.isFavorite(): remove from favorites for a favorite chat, add to favorites otherwise.
 * setListener must be called before a tap for it to have any effect; with no listener, taps do
 * nothing.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat.chatlist;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;

import java.util.ArrayList;
import java.util.List;

public class ChatOptionsDialog {

    private BaseActivity activity;
    private OptionListener listener;
    private Chat chat;

    /**
     * Package-private, so only code in this package can name these values.
     */
    enum OptionAction {
        CLEAR_CHAT,
        ADD_TO_FAVORITES,
        REMOVE_FROM_FAVORITES,
        CANCEL,
    }

    public ChatOptionsDialog(BaseActivity activity, Chat chat) {
        this.activity = activity;
        this.chat = chat;
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    public void show() {
        List<CharSequence> titles = new ArrayList<>();

        // Only the second label differs between the branches; positions 0 and 2 are always clear
        // and cancel, which the click switch depends on.
        if (chat.isFavorite()) {
            titles.add(activity.getString(R.string.clear_conversation));
            titles.add(activity.getString(R.string.remove_from_favorites));
            titles.add(activity.getString(android.R.string.cancel));
        } else {
            titles.add(activity.getString(R.string.clear_conversation));
            titles.add(activity.getString(R.string.add_to_favorites));
            titles.add(activity.getString(android.R.string.cancel));
        }

        CharSequence[] video_items = titles.toArray(new CharSequence[titles.size()]);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // which is the tapped item's index in titles, so the cases must follow the order built
        // above.
        dialog.setItems(video_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    switch (which) {

                        case 0:
                            listener.onOptionSelected(OptionAction.CLEAR_CHAT);
                            break;

                        case 1:
                            // isFavorite is read again when the item is tapped, not only when the
                            // labels were built.
                            if (chat.isFavorite()) {
                                listener.onOptionSelected(OptionAction.REMOVE_FROM_FAVORITES);
                            } else {
                                listener.onOptionSelected(OptionAction.ADD_TO_FAVORITES);
                            }
                            break;

                        case 2:
                            listener.onOptionSelected(OptionAction.CANCEL);
                            dialog.dismiss();
                            break;
                    }
                }
            }
        });
        dialog.show();
    }

    public interface OptionListener {
        void onOptionSelected(OptionAction option);
    }
}
