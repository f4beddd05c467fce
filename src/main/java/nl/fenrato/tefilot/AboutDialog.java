/*
 * Shows an about dialog filled from two raw text resources, the info one rendered as HTML with
 * clickable links. onCreate sets the layout and loads each resource through readRawTextFile, which
 * swaps the {appName} and {appVersion} placeholders line by line using the Context kept by the
 * constructor.
 */
package nl.fenrato.tefilot;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDialog extends Dialog {

    private Context mContext;

    public AboutDialog(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about);

        TextView legalText = findViewById(R.id.legal_text);
        legalText.setText(readRawTextFile(R.raw.legal));

        TextView infoText = findViewById(R.id.info_text);
        infoText.setText(Html.fromHtml(readRawTextFile(R.raw.info)));
        infoText.setLinkTextColor(Color.WHITE);
        Linkify.addLinks(infoText, Linkify.ALL);
    }

    /**
     * Every line gets a trailing newline, so a line "v{appVersion}" becomes "vX\n" for version
     * name X. Returns null if reading fails, while a version lookup failure only falls back to
     * "Unknown Version".
     */
    public String readRawTextFile(int id) {
        InputStream inputStream = mContext.getResources().openRawResource(id);
        InputStreamReader in = new InputStreamReader(inputStream);
        BufferedReader buf = new BufferedReader(in);
        String line;
        String text = "";
        String version;
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "Unknown Version";
        }
        // Closing the buffered reader here also closes the raw resource stream beneath it.
        try (buf) {
            while ((line = buf.readLine()) != null) {
                text += line.replace("{appName}", mContext.getText(R.string.app_name)).replace("{appVersion}", version) + "\n";
            }
        } catch (IOException e) {
            return null;
        }
        return text;
    }
}
