/*
 * Drives MainActivity under Robolectric, each test on a freshly set-up activity from the field
 * initializer. The tests check the service list read from the asset file, the intent that a row
 * tap starts, and the About, settings and exit items of the options menu. Menus come from
 * ServiceActivityTest.menu, so both activities are driven the same way. The last test calls
 * AboutDialog.readRawTextFile directly to check the substituted text behind the About dialog.
 */
package nl.fenrato.tefilot;

import android.app.Dialog;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new instance for each test, so each test has its own activity and its own
     * queue of started intents.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void listsTheServicesOfTheAssetFile() {
        ListView list = main.findViewById(R.id.dashboard_grid);

        // The asset file read in tests holds three services, in the order Shacharit, Mincha,
        // Arvit.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Shacharit", list.getAdapter().getItem(0));
        // getView with a null convertView inflates a new row, whose dashboard_icon_text view shows
        // the service name.
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.dashboard_icon_text);
        assertEquals("Mincha", row.getText().toString());
    }

    @Test
    public void tapOnARowStartsThatService() {
        ListView list = main.findViewById(R.id.dashboard_grid);
        // Under Robolectric the click only records the intent, and getNextStartedActivity reads it
        // back.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), intent.getComponent().getClassName());
        // The row's name reaches ServiceActivity as the service_name extra.
        assertEquals("Arvit", intent.getStringExtra("service_name"));
    }

    @Test
    public void aboutShowsTheLegalTextAndTheInfoWithNameVersionAndLink() {
        Menu menu = ServiceActivityTest.menu(main);
        assertEquals("About", menu.findItem(main.ABOUT).getTitle().toString());
        // Selecting About shows the dialog, which ShadowDialog.getLatestDialog then returns.
        main.onOptionsItemSelected(menu.findItem(main.ABOUT));

        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About", shadowOf(about).getTitle().toString());
        TextView legal = about.findViewById(R.id.legal_text);
        assertTrue(legal.getText().toString().startsWith("Tefilot is free software"));
        TextView info = about.findViewById(R.id.info_text);
        assertTrue(info.getText().toString().startsWith("Tefilot version 1.1.12\n"));
        assertEquals("mailto:tefilot@example.org", info.getUrls()[0].getURL());
        // The link in the info text can be followed only with LinkMovementMethod set.
        assertTrue(info.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void settingsOpensThePreferencesAndExitFinishes() {
        Menu menu = ServiceActivityTest.menu(main);

        // Settings starts MyPreferenceActivity and leaves the activity running; only EXIT finishes
        // it.
        main.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(MyPreferenceActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!main.isFinishing());

        assertEquals("Exit", menu.findItem(main.EXIT).getTitle().toString());
        main.onOptionsItemSelected(menu.findItem(main.EXIT));
        assertTrue(main.isFinishing());
    }

    @Test
    public void readRawTextFileReplacesNameAndVersionOnEveryLine() {
        // The raw lines come back with a newline after each, as HTML, with the name and the
        // version filled in on every line.
        String info = new AboutDialog(main).readRawTextFile(R.raw.info);

        assertEquals("<b>Tefilot</b> version 1.1.12<br/>\n"
                + "A prayer book for the services of Amsterdam.<br/>\n"
                + "Questions and remarks: tefilot@example.org<br/>\n", info);
    }
}
