/*
 * Lets the user pick one of their unfavorited chats and returns its object id to the activity that
 * started it. The list loads page by page: page 0 replaces the adapter's rows, and later pages,
 * requested by the adapter's paginator through onLoadMore, are appended. Tapping a row puts the
 * chat's id in the result intent and finishes the screen.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.chat.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.EndlessScroller;
import com.welriren.imagenscomfrasesdeboanoite.models.Chat;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

public class ChooseChatActivity extends BaseActivity implements EndlessScroller.OnLoadMoreListener, ChatChooseAdapter.OnChatSelectedListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ChatChooseAdapter adapter;
    private ProgressBar progressBar;
    private TextView welcomeTextView;

    /**
     * Started for a result, so the caller receives the picked chat id in onActivityResult.
     */
    public static void start(BaseActivity activity) {
        // 3001: request code for choosing a chat
        activity.startActivityForResult(new Intent(activity, ChooseChatActivity.class), 3001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_chat);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.content_choose_chat_recycler_view);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        welcomeTextView = (TextView)findViewById(R.id.content_choose_chat_welcome_text_view);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatChooseAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);
        // Both listeners are set before the first load, so paging and taps reach this activity as
        // soon as rows appear.
        adapter.setLoadMoreListener(this);
        adapter.setOnChatSelectedListener(this);

        loadChats(0);
    }

    /**
     * The page number goes straight to findUnfavoritedChats. A failed query leaves the list, the
     * progress bar and the welcome text unchanged.
     */
    private void loadChats(final int page) {
        User.getCurrentUser().findUnfavoritedChats(page, new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> chats, ParseException e) {
                if (e == null) {
                    if (page == 0) {
                        adapter.setChats(chats);
                    } else {
                        adapter.appendChats(chats);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    // The welcome text is shown when the first page comes back empty.
                    if (page == 0 && chats.size() == 0) {
                        welcomeTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The next page number comes from the paginator, so page counting lives in EndlessScroller
        // rather than here.
        loadChats(adapter.getPaginator().getCurrentPage());
    }

    @Override
    public void onChatSelected(Chat chat) {
        Intent returnIntent = new Intent();
        // The caller reads the id under the key chatId; ChatsListTabsActivity does so for request
        // code 3001.
        returnIntent.putExtra("chatId", chat.getObjectId());
        setResult(Activity.RESULT_OK, returnIntent);
        Application.getInstance().trackEvent("ChooseChat", "Selected");
        finish();
    }

}
