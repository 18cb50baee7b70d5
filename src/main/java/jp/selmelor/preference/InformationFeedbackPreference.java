/*
 * A preference that, when clicked, builds a feedback email and opens a chooser to send it. The
 * body holds device details plus a blank area for the user's text, both with localized section
 * headers. The subject joins the app name with the version that InformationVersionPreference reads
 * from the package. A toast reports either that the chooser opened or that no mail app was found.
 */
package jp.selmelor.preference;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import jp.selmelor.R;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.widget.Toasts;

public class InformationFeedbackPreference extends LocalizedPreference {

    public InformationFeedbackPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        StringBuffer body = new StringBuffer();
        body.append("--- [ ").append(AndroidServices.getLocalizedString(R.string.pref_information_feedback_device)).append(" ] ---\n");
        body.append("Model: ").append(Build.MODEL).append("\n");
        body.append("Device: ").append(Build.DEVICE).append("\n");
        body.append("Brand: ").append(Build.BRAND).append("\n");
        body.append("Version: ").append(Build.VERSION.RELEASE).append("\n").append("\n");
        body.append("--- [ ").append(AndroidServices.getLocalizedString(R.string.pref_information_feedback_area)).append(" ] ---\n").append("\n");
        // setData below replaces this constructor's mailto data with the address from the
        // scheme_mailto_developer string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        intent.setData(Uri.parse(this.getContext().getString(R.string.scheme_mailto_developer)));
        // A throwaway InformationVersionPreference is built only to read its summary, which its
        // constructor fills with the package versionName.
        intent.putExtra(Intent.EXTRA_SUBJECT, this.getContext().getString(R.string.app_name) + " ver" + new InformationVersionPreference(getContext()).getSummary());
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        try {
            // The chooser opens even with no mailer, so the mailer is looked for first.
            if (intent.resolveActivity(this.getContext().getPackageManager()) == null)
                throw new ActivityNotFoundException();
            this.getContext().startActivity(Intent.createChooser(intent, getTitle()));
            // The feedback note shows only after startActivity returns without throwing.
            Toasts.show(R.string.toast_note_feedback, true);
        } catch (Exception e) {
            Toasts.show(R.string.toast_unfound_mailer, true);
        }

    }
}
