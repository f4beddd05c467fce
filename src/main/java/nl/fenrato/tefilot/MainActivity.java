/*
 * Home screen listing the services named in an XML asset; tapping one opens ServiceActivity for
 * that name. onCreate builds the list with MenuXMLHandler, whose ServiceAdapter tags each row's
 * text with its name, and onItemClick reads that tag back into the "service_name" extra. The
 * options menu adds About and Exit to the inflated menu and opens MyPreferenceActivity for
 * settings.
 */
package nl.fenrato.tefilot;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MainActivity extends FragmentActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Ids for the added menu entries; onOptionsItemSelected uses them as case labels, so they must
     * stay compile-time constants distinct from R.id.action_settings.
     */
    final public int ABOUT = 0;
    final public int EXIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // get the definition for all services from the xml
        ListView dashboard_grid = findViewById(R.id.dashboard_grid);

        // Any failure opening or parsing the asset skips setAdapter, leaving the list empty while
        // the click listener below is still set.
        try {

            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            saxPF.setNamespaceAware(true);
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();
            MenuXMLHandler menuXMLHandler = new MenuXMLHandler(this);
            xmlR.setContentHandler(menuXMLHandler);

            try (InputStream inputStream = getAssets().open("services/Tefilot-Amsterdam.xml")) {
                xmlR.parse(new InputSource(inputStream));
            }

            dashboard_grid.setAdapter(menuXMLHandler.adapter);

        } catch (Exception e) {

            // do nothing, an empty list
        }

        dashboard_grid.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Both items go after the inflated ones, since menu.size() grows by one with each add.
        menu.add(0, ABOUT, menu.size() + 1, R.string.about);
        menu.add(1, EXIT, menu.size() + 1, R.string.exit);

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> a_adapter_view, View the_view, int i, long l) {

        // The tag is the service name set in ServiceAdapter.getView; position and id are not used.
        TextView parent_tag = the_view.findViewById(R.id.dashboard_icon_text);

        Intent intent = new Intent(this, ServiceActivity.class);
        intent.putExtra("service_name", (String) parent_tag.getTag());

        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case ABOUT:
                AboutDialog dialog = new AboutDialog(this);
                dialog.setTitle(getString(R.string.about));
                dialog.show();
                break;
            case EXIT:
                finish();
                break;
            case R.id.action_settings:

                Intent intent = new Intent(this, MyPreferenceActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

        // Returns true for every item, handled or not.
        return true;
    }
}
