/*
 * Turns an incoming chat message id into an optional in-app banner. The message is fetched
 * asynchronously. On success, a click listener that opens the message's chat is installed on the
 * shared MessageNotifier. The banner is shown only when the message belongs to a different chat
 * than the one passed in, the current activity is not a chat list or chat picker, and the sender
 * is not the current user. Fetch errors are dropped without any report.
 */
package com.welriren.imagenscomfrasesdeboanoite.notification.dispatch.local;

import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.Message;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.ChatsListActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.choose.ChooseChatActivity;
import com.welriren.imagenscomfrasesdeboanoite.views.chat.tabs.ChatsListTabsActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public class ChatMessageHandler {

    private BaseActivity context;
    /**
     * Built once per handler from the same activity, so each handled message replaces the previous
     * click listener before its banner is shown.
     */
    private MessageNotifier notifier;

    public ChatMessageHandler(BaseActivity context) {
        this.notifier = new MessageNotifier(context);
        this.context = context;
    }

    public void handleChatNotification(String messageId, final Chat chat) {
        // Both callback overloads funnel into handleMessage, so whichever one the SDK invokes gets
        // the same handling.
        Message.fetchMessage(messageId, new GetCallback() {
            @Override
            public void done(ParseObject object, ParseException e) {
                handleMessage((Message) object, e);
            }

            @Override
            public void done(Object o, Throwable throwable) {
                handleMessage((Message) o, (ParseException) throwable);
            }

            public void handleMessage(final Message message, ParseException e) {
                if (e == null) {
                    notifier.setClickListener(new MessageNotifier.ClickListener() {
                        @Override
                        public void onClick() {
                            // An open chat screen is finished first, so opening the tapped chat
                            // replaces it instead of stacking on top of it.
                            if (context instanceof ChatActivity) {
                                context.finish();
                            }

                            ChatActivity.start(context, message.getChat().getObjectId());
                        }
                    });

                    if (!message.getChat().isSameChat(chat) &&
                            !(context instanceof ChatsListActivity) &&
                            !(context instanceof ChatsListTabsActivity) &&
                            !(context instanceof ChooseChatActivity) &&
                            !message.getUser().isSameUser(User.getCurrentUser())) {

                        notifier.showMessageNotification(message);
                    }
                }
            }
        });
    }
}
