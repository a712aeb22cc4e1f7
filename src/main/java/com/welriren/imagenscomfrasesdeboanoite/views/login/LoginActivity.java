/*
 * Runs one of two background flows from the two buttons, both gated by checkFields. Log in is a
 * single Parse call. Sign up chains three: create the user, fetch the AndroidApp record, then call
 * the cloud function with its language id. Every path ends in onDone, which hides the spinner and
 * either shows the error or restarts MainActivity in a fresh task.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.Application;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.models.AndroidApp;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.welriren.imagenscomfrasesdeboanoite.services.CloudFunctions;
import com.welriren.imagenscomfrasesdeboanoite.views.MainActivity;

import java.util.HashMap;

/**
 * Sign up or log in with e-mail and password. A new account gets its profile in the app's
 * language (createEmailUserProfile); then the app starts again as that user.
 */
public class LoginActivity extends BaseActivity {

    private EditText nameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        nameEditText = (EditText) findViewById(R.id.activity_login_name_edit_text);
        emailEditText = (EditText) findViewById(R.id.activity_login_email_edit_text);
        passwordEditText = (EditText) findViewById(R.id.activity_login_password_edit_text);
        progressBar = (ProgressBar) findViewById(R.id.activity_login_progress_bar);

        ((Button) findViewById(R.id.activity_login_log_in_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFields())
                    logIn();
            }
        });
        ((Button) findViewById(R.id.activity_login_sign_up_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFields())
                    signUp();
            }
        });
    }

    /**
     * Needs a non-empty trimmed email and a non-empty password; the name may be blank. A true
     * return also shows the spinner, which only onDone hides, so each caller must end in onDone.
     */
    private boolean checkFields() {
        if (TextUtils.isEmpty(email()) || TextUtils.isEmpty(passwordEditText.getText())) {
            Toast.makeText(this, R.string.login_fill_email_and_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        progressBar.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Trimmed on every call, so login, username and email share one form; the password is sent
     * untrimmed.
     */
    private String email() {
        return emailEditText.getText().toString().trim();
    }

    private void logIn() {
        ParseUser.logInInBackground(email(), passwordEditText.getText().toString(), new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                onDone(e);
            }
        });
    }

    private void signUp() {
        final User user = new User();
        // The email also serves as the username, so a later logIn with the same email finds this
        // account.
        user.setUsername(email());
        user.setEmail(email());
        user.setPassword(passwordEditText.getText().toString());
        String name = nameEditText.getText().toString().trim();
        // A blank name falls back to the text before the first @, so an email starting "maria@"
        // gets "maria"; text with no @ is used whole.
        user.setDisplayName(name.isEmpty() ? email().split("@")[0] : name);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                // Each step stops at its first error and hands it to onDone. Errors from the next
                // two steps arrive after the account was already created.
                if (e != null) {
                    onDone(e);
                    return;
                }
                Application.getAndroidApp(new GetCallback<AndroidApp>() {
                    @Override
                    public void done(AndroidApp app, ParseException e) {
                        if (e != null) {
                            onDone(e);
                            return;
                        }
                        // Only the cloud call's error matters here; its result map is not read.
                        CloudFunctions.createEmailProfile(app.getLanguage().getObjectId(), new FunctionCallback<HashMap<String, String>>() {
                            @Override
                            public void done(HashMap<String, String> result, ParseException e) {
                                onDone(e);
                            }
                        });
                    }
                });
            }
        });
    }

    private void onDone(ParseException e) {
        progressBar.setVisibility(View.GONE);
        if (e != null) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // NEW_TASK with CLEAR_TASK empties the task, so pressing back from MainActivity does not
        // return here.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
