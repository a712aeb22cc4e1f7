/*
 * Shows a short AppMsg banner with HTML text and an avatar bitmap inside the given activity.
 * showMessageNotification drives a chain of steps: it fetches the sender if needed, builds the
 * text from a localized template, fetches the profile photo, downloads its thumbnail and then
 * calls show. The click listener is read by show at that moment, so it has to be set before the
 * chain reaches show. dismiss clears every AppMsg banner as well as the one held here.
 */
package com.welriren.imagenscomfrasesdeboanoite.notification.dispatch.local;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devspark.appmsg.AppMsg;
import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;
import com.welriren.imagenscomfrasesdeboanoite.libs.HtmlUtils;
import com.welriren.imagenscomfrasesdeboanoite.libs.ImageDownloader;
import com.welriren.imagenscomfrasesdeboanoite.models.Message;
import com.welriren.imagenscomfrasesdeboanoite.models.Photo;
import com.welriren.imagenscomfrasesdeboanoite.models.User;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public class MessageNotifier {

    public interface ClickListener {
        void onClick();
    }

    private BaseActivity context;
    /**
     * Holds the most recent banner built by show, so dismiss can cancel it; it is null until show
     * runs.
     */
    private AppMsg notifier;
    private ClickListener clickListener;

    // ----------------------------------------
    // Constructor
    // ----------------------------------------

    public MessageNotifier(BaseActivity context) {
        this.context = context;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // ----------------------------------------
    // Actions
    // ----------------------------------------

    public void dismiss() {
        // Clears all queued AppMsg banners, not only this notifier's, and then cancels the current
        // one if there is one.
        AppMsg.cancelAll();

        if (notifier != null) {
            notifier.cancel();
        }
    }

    public void show(String text, int layoutResource, final Bitmap bitmap) {
        AppMsg.Style config = new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorAccent);

        notifier = AppMsg.makeText(context, HtmlUtils.fromHtml(text), config, layoutResource);
        notifier.setLayoutParams(createLayoutParams());
        // The layout passed in must contain this image view id, because the bitmap is set on
        // whatever findViewById returns.
        ImageView imageView = (ImageView) notifier.getView().findViewById(R.id.notification_local_default_icon_image_view);
        imageView.setImageBitmap(bitmap);

        if (clickListener != null) {
            notifier.getView().setOnClickListener(new View.OnClickListener() {
                // Per-banner flag, so repeated taps run the listener and dismiss only once.
                private boolean clicked = false;

                @Override
                public void onClick(View v) {
                    if (!clicked) {
                        clickListener.onClick();
                        dismiss();

                        clicked = true;
                    }
                }
            });
        }

        notifier.show();
    }

    // ----------------------------------------
    // Routines
    // ----------------------------------------

    private FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // On Lollipop and later the banner is pushed down by the status bar height, so a 72 px
        // status bar gives a 72 px top margin; earlier versions get no margin.
        params.setMargins(0, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? getStatusBarHeight() : 0, 0, 0);

        return params;
    }

    private int getStatusBarHeight() {
        int result = 0;

        // Looks up the platform's status_bar_height dimension by name; when the lookup finds
        // nothing, the id is 0 and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public void showMessageNotification(final Message message) {
        message.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    final User user = (User) object;

                    // The {display_name} placeholder is replaced with the name wrapped in bold
                    // tags, which HtmlUtils.fromHtml renders in show; a display name X becomes
                    // <b>X</b> inside the template.
                    final String text = context.getString(R.string.notification_center_new_message).replace("{display_name}", "<b>" + user.getDisplayName() + "</b>");

                    user.fetchProfilePhoto(new GetCallback() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            onPhotoFetched((Photo) object, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            onPhotoFetched((Photo) o, (ParseException) throwable);
                        }

                        public void onPhotoFetched(final Photo photo, ParseException e) {
                            // A failure at any step (user fetch, photo fetch or this photo lookup)
                            // ends the chain with no banner and no report.
                            if (e == null) {
                                new ImageDownloader(context, photo.getThumbnailUrl(), new ImageDownloader.BitmapCallback() {
                                    public void onBitmapsLoaded(Bitmap image, Bitmap resizedImage) {
                                        // Only the resized bitmap is used for the icon; the
                                        // full-size image is ignored.
                                        show(text, R.layout.notifier_local_default, resizedImage);

                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
}
