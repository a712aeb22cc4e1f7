/*
 * Shows a settings screen as a list of header and switch rows, built one way for a logged-in user
 * and another way for a guest. onCreate sets up the toolbar, the RecyclerView and the adapter,
 * registers the two listener fields on the adapter, then calls loadSettings. For a logged-in user,
 * loadSettings fetches the user's Settings object in the background and stores it in the static
 * currentSettings. Switch changes write into that object, and onPause saves it. Rows 105, 107 and
 * 113 instead go through static Settings getters and setters in both cases. Picking a language in
 * the dialog saves the user and then rebuilds the list.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.Language;
import com.welriren.imagenscomfrasesdeboanoite.models.Settings;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SettingsAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Static, so one value is shared by every instance of this activity. While it is null, switch
     * changes from a logged-in user for server-side ids are not applied, and onPause saves
     * nothing.
     */
    private static Settings currentSettings;

    /**
     * Starts this screen from the given activity with a plain intent and no extras, so everything
     * shown comes from User and Settings.
     */
    public static void start(BaseActivity previousActivity){
        Intent intent = new Intent(previousActivity,SettingsActivity.class);
        previousActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow acts like the back button, so leaving by either route passes through
        // onPause, which saves the fetched settings.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.content_settings_container_recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.content_settings_progress_bar);

        adapter = new SettingsAdapter(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The adapter reads these fields only when a row event fires and skips the call if the
        // field is null, so they are set before loadSettings adds any rows.
        adapter.setDialogListener(dialogClickListener);
        adapter.setSwitchListener(switchChangeListener);
        loadSettings();
    }

    /**
     * Routes taps on DIALOG rows by item id. Id 100 opens the language picker and passes along the
     * tapped row's container so the picker can block repeat taps.
     */
    private SettingsAdapter.OnDialogClickListener dialogClickListener = new SettingsAdapter.OnDialogClickListener() {
        @Override
        public void onDialogClick(RelativeLayout container, SettingsItem item) {
            if(item.getId() == 100){
                showLanguageDialog(container);
            }else if(item.getId() == 101){
            }
        }
    };

    /**
     * Maps a switch row's id to the setting it changes. A guest has only ids 105, 107 and 113,
     * which go to static Settings setters. A logged-in user's other ids write into
     * currentSettings, which is persisted by onPause rather than here. For example, turning row
     * 104 off calls currentSettings.setNotificationComments(false).
     */
    private SettingsAdapter.OnSwitchChangeListener switchChangeListener = new SettingsAdapter.OnSwitchChangeListener() {
        @Override
        public void onSwitchChanged(RelativeLayout container, SettingsItem item, boolean isChecked) {
            if(!User.isLoggedIn()){
                if(item.getId() == 105){
                    Settings.setDailyNotification(isChecked);
                }else if(item.getId() == 107){
                    Settings.setSoundEnabled(isChecked);
                }else if(item.getId() == 113) {
                    Settings.setVibrateEnabled(isChecked);
                }
            }else if(currentSettings != null) {
                if (item.getId() == 102) {
                    currentSettings.setNotificationProfileVisited(isChecked);
                } else if (item.getId() == 104) {
                    currentSettings.setNotificationComments(isChecked);
                } else if (item.getId() == 103) {
                    currentSettings.setNotificationLikes(isChecked);
                } else if (item.getId() == 112) {
                    currentSettings.setNotificationShares(isChecked);
                } else if (item.getId() == 106) {
                    currentSettings.setNotificationMessages(isChecked);
                } else if (item.getId() == 105) {
                    // Ids 105, 107 and 113 use static setters here, as in the guest branch,
                    // matching the static getters loadSettings reads their initial values from.
                    Settings.setDailyNotification(isChecked);
                } else if (item.getId() == 107) {
                    Settings.setSoundEnabled(isChecked);
                } else if (item.getId() == 105) {
                    Settings.setDailyNotification(isChecked);
                } else if (item.getId() == 108) {
                    currentSettings.setNotificationNewFollower(isChecked);
                } else if (item.getId() == 109) {
                    currentSettings.setNotificationFollowerNewFeedPost(isChecked);
                } else if (item.getId() == 110) {
                    currentSettings.setChatPhotoAutoDownload(isChecked);
                } else if (item.getId() == 111) {
                    currentSettings.setChatVideoAutoDownload(isChecked);
                } else if (item.getId() == 113) {
                    Settings.setVibrateEnabled(isChecked);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever the screen leaves the foreground, so toggles made since the fetch are sent
        // to the Parse backend without a save button; saveInBackground does not block the UI
        // thread.
        if(currentSettings != null) {
            currentSettings.saveInBackground();
        }
    }

    /**
     * Rebuilds the list from scratch: clearing the adapter first means a second call, after a
     * language change, does not duplicate rows. A guest's rows are added at once. A logged-in
     * user's rows appear only when the fetch callback runs, and the order of the addItem calls is
     * the order on screen.
     */
    private void loadSettings(){
        adapter.clearItems();
        if(User.isLoggedIn()) {
            // Refreshes the user's Settings object from the server. The rows below are built only
            // inside the callback, once the fetched values are known.
            User.getCurrentUser().getSettings().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // The bar is hidden even on error, which leaves an empty list and the error's
                    // message.
                    progressBar.setVisibility(View.INVISIBLE);
                    if (e == null) {
                        Settings settings = (Settings) object;
                        // Stored so the switch listener can write into this object and onPause can
                        // save it.
                        currentSettings = settings;

                        // Headers use id -1, which matches no branch in either listener.
                        SettingsItem header1 = new SettingsItem(-1, SettingsItem.ItemType.HEADER, getString(R.string.notifications));
                        adapter.addItem(header1);

                        // The profile-visited row, 102, is offered only when isAdult returns true;
                        // otherwise the notifications section starts with comments.
                        if(User.getCurrentUser().isAdult()) {
                            SettingsItem notifProfileVisited = new SettingsItem(102, SettingsItem.ItemType.SWITCH, settings.isNotificationProfileVisited(), getString(R.string.profile_visited));
                            adapter.addItem(notifProfileVisited);
                        }

                        SettingsItem notifComments = new SettingsItem(104, SettingsItem.ItemType.SWITCH, settings.isNotificationComments(), getString(R.string.comments));
                        adapter.addItem(notifComments);

                        SettingsItem notifLikes = new SettingsItem(103, SettingsItem.ItemType.SWITCH, settings.isNotificationLikes(), getString(R.string.likes));
                        adapter.addItem(notifLikes);

                        SettingsItem notifShares = new SettingsItem(112, SettingsItem.ItemType.SWITCH, settings.isNotificationShares(), getString(R.string.share));
                        adapter.addItem(notifShares);

                        SettingsItem notifMessages = new SettingsItem(106, SettingsItem.ItemType.SWITCH, settings.isNotificationMessages(), getString(R.string.messages));
                        adapter.addItem(notifMessages);

                        // Rows 105, 107 and 113 read static Settings getters rather than the
                        // fetched object, so they show the same values a guest sees.
                        SettingsItem enableDailyNotification = new SettingsItem(105, SettingsItem.ItemType.SWITCH, Settings.isDailyNotificationEnabled(), getString(R.string.post_of_the_day));
                        adapter.addItem(enableDailyNotification);

                        SettingsItem notifNews = new SettingsItem(107, SettingsItem.ItemType.SWITCH, Settings.isSoundEnabled(), getString(R.string.news));
                        adapter.addItem(notifNews);

                        SettingsItem notifNewPosts = new SettingsItem(113, SettingsItem.ItemType.SWITCH, Settings.isVibrateEnabled(), getString(R.string.new_posts));
                        adapter.addItem(notifNewPosts);

                        SettingsItem notifNewFollower = new SettingsItem(108, SettingsItem.ItemType.SWITCH, settings.isNotificationNewFollower(), getString(R.string.new_followers));
                        adapter.addItem(notifNewFollower);

                        SettingsItem notifFriendsPost = new SettingsItem(109, SettingsItem.ItemType.SWITCH, settings.isNotificationFollowerNewFeedPost(), getString(R.string.friends_posts));
                        adapter.addItem(notifFriendsPost);

                        SettingsItem header2 = new SettingsItem(-1, SettingsItem.ItemType.HEADER, getString(R.string.chat));
                        adapter.addItem(header2);

                        // Under the chat header only the video auto-download switch, id 111, is
                        // listed.
                        SettingsItem chatVideoAutoDownload = new SettingsItem(111, SettingsItem.ItemType.SWITCH, settings.isChatVideoAutoDownload(), getString(R.string.download_videos_automatically));
                        adapter.addItem(chatVideoAutoDownload);
                    } else {
                        // On failure only a toast is shown. The list stays empty and
                        // currentSettings keeps whatever it held before.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }else{
            // A guest needs no fetch, so the bar is hidden and the three locally stored switches
            // are added right away.
            progressBar.setVisibility(View.INVISIBLE);
            SettingsItem enableDailyNotification = new SettingsItem(105, SettingsItem.ItemType.SWITCH, Settings.isDailyNotificationEnabled(), getString(R.string.post_of_the_day));
            adapter.addItem(enableDailyNotification);

            SettingsItem notifNews = new SettingsItem(107, SettingsItem.ItemType.SWITCH, Settings.isSoundEnabled(), getString(R.string.news));
            adapter.addItem(notifNews);

            SettingsItem notifNewPosts = new SettingsItem(113, SettingsItem.ItemType.SWITCH, Settings.isVibrateEnabled(), getString(R.string.new_posts));
            adapter.addItem(notifNewPosts);
        }
    }

    /**
     * Loads every language, shows their names in a single-choice AlertDialog, and saves the chosen
     * one on the current user.
     */
    private void showLanguageDialog(final RelativeLayout container){
        // The row stays unclickable until the fetch callback runs, so repeated taps do not start
        // several fetches and open several dialogs.
        container.setClickable(false);
        Language.fetchAll(new Language.LanguagesCallback() {
            @Override
            public void done(final List<Language> list, ParseException parseException) {
                container.setClickable(true);
                List<String> languagesNames = new ArrayList<>();
                for(Language language : list){
                    languagesNames.add(language.getName());
                }
                // setItems takes an array, so the names are copied into one sized exactly to the
                // list.
                CharSequence[] languagesArray = languagesNames.toArray(new CharSequence[languagesNames.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.settings_choose_a_language));
                builder.setItems(languagesArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Dialog positions follow the order of the list the names were taken from,
                        // so tapping the third name selects list.get(2).
                        final Language language = list.get(position);
                        User.getCurrentUser().setLanguage(language);
                        User.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // The list is rebuilt only after the save succeeds. On a
                                    // failed save nothing is reloaded and no message is shown.
                                    loadSettings();
                                }
                            }
                        });
                    }
                });
                builder.show();
            }
        });
    }
}
