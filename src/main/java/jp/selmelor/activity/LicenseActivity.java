package jp.selmelor.activity;

import android.os.Bundle;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import jp.selmelor.R;
import jp.selmelor.core.activity.BaseActivity;
import jp.selmelor.util.AndroidServices;

/**
 * Shows the licences of the libraries in the app.
 */
public class LicenseActivity extends BaseActivity {

    protected int getTitleResource() {
        return R.string.pref_information_license_title;
    }

    protected int getTextResource() {
        return R.raw.license;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AndroidServices.getLocalizedString(getTitleResource()));
        setContentView(R.layout.activity_text);
        InputStream in = getResources().openRawResource(getTextResource());
        ((TextView) findViewById(android.R.id.text1)).setText(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }
}
