/* Stand-in for the privacy policy dialog library: a dialog with the terms, an accept and a cancel
 * button; once accepted, it is not shown again. */
package net.khirr.android.privacypolicy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and shows an AlertDialog from the collected lines and subtitle: {accept} becomes the
 * accept label, and {terms}…{/terms} and {privacy}…{/privacy} become links to the two URLs.
 * Accepting stores a flag in the "privacy_policy" preferences, and every later show() skips the
 * dialog and calls onAccept(false), so a listener must be set before show().
 */
public class PrivacyPolicyDialog {

    public interface OnClickListener {
        void onAccept(boolean isFirstTime);

        void onCancel();
    }

    private static final String ACCEPT = "Accept";
    private final Context mContext;
    private final String mTermsUrl, mPrivacyUrl;
    private final List<String> mLines = new ArrayList<>();
    private final SharedPreferences mPreferences;
    private OnClickListener mListener;
    private String mTitle = "", mSubtitle = "";
    private int mTitleColor, mAcceptColor;

    public PrivacyPolicyDialog(Context context, String termsUrl, String privacyUrl) {
        mContext = context;
        mTermsUrl = termsUrl;
        mPrivacyUrl = privacyUrl;
        mPreferences = context.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void addPoliceLine(String line) {
        mLines.add(line);
    }

    public void setTitleTextColor(int color) {
        mTitleColor = color;
    }

    public void setAcceptButtonColor(int color) {
        mAcceptColor = color;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTermsOfServiceSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public void show() {
        if (mPreferences.getBoolean("accepted", false)) {
            mListener.onAccept(false);
            return;
        }
        SpannableString title = new SpannableString(mTitle);
        title.setSpan(new ForegroundColorSpan(mTitleColor), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String subtitle = TextUtils.htmlEncode(mSubtitle).replace("{accept}", ACCEPT)
                .replaceAll("\\{terms\\}(.*?)\\{/terms\\}", "<a href=\"" + mTermsUrl + "\">$1</a>")
                .replaceAll("\\{privacy\\}(.*?)\\{/privacy\\}", "<a href=\"" + mPrivacyUrl + "\">$1</a>");
        AlertDialog dialog = new AlertDialog.Builder(mContext, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(Html.fromHtml(TextUtils.htmlEncode(TextUtils.join("\n\n", mLines)).replace("\n", "<br>")
                        + "<br><br>" + subtitle))
                .setCancelable(false)
                .setPositiveButton(ACCEPT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        mPreferences.edit().putBoolean("accepted", true).apply();
                        mListener.onAccept(true);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        mListener.onCancel();
                    }
                })
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mAcceptColor);
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
