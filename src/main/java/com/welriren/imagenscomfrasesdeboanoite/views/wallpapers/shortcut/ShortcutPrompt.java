/*
 * Asks the user, in a yes or no dialog, whether to create a wallpapers shortcut. The caller builds
 * it with an activity, sets a listener, and shows it with either the themed or the legacy dialog.
 * Both give the same title, message and buttons, and only yes reaches the listener.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.wallpapers.shortcut;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;

public class ShortcutPrompt {

  public interface ShortcutListener {

    void onShortcutRequested();
  }

  private BaseActivity activity;
  /**
   * Read when yes is tapped, not when the dialog is shown, so it can be set at any time before
   * that. If it is still null, yes just closes the dialog.
   */
  private ShortcutListener listener;

  public ShortcutPrompt(BaseActivity activity) {
    this.activity = activity;
  }

  public void showThemed() {
    AlertDialog.Builder builder;

    // Uses the Material alert theme on Lollipop and later and the dark Holo theme before that.
    // showLegacy uses the activity's default dialog theme instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
    } else {
      builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
    }

    builder.setTitle(activity.getString(R.string.wallpapers));
    builder.setMessage(activity.getString(R.string.would_you_like_to_create_wallpapers_shortcut));

    builder.setPositiveButton(activity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
          listener.onShortcutRequested();
        }
      }
    });
    // No work is needed here: the dialog closes itself after any button click, and the listener is
    // not told.
    builder.setNegativeButton(activity.getString(android.R.string.no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // do nothing
      }
    });

    builder.create().show();
  }

  public void showLegacy() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    builder.setTitle(activity.getString(R.string.wallpapers));
    builder.setMessage(activity.getString(R.string.would_you_like_to_create_wallpapers_shortcut));

    builder.setPositiveButton(activity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
          listener.onShortcutRequested();
        }
      }
    });
    builder.setNegativeButton(activity.getString(android.R.string.no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // do nothing
      }
    });

    builder.create().show();
  }

  /**
   * Public setters
   */
  public void setListener(ShortcutListener listener) {
    this.listener = listener;
  }
}
