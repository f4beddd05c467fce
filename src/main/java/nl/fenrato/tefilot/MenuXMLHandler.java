/*
 * Collects the name attribute of each service element, in document order, into a ServiceAdapter
 * that MainActivity reads after parsing.
 */
package nl.fenrato.tefilot;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MenuXMLHandler extends DefaultHandler {

    public ServiceAdapter adapter;

    public MenuXMLHandler(Context context) {

        adapter = new ServiceAdapter(context);
    }

    /**
     * With a namespace-aware parser the second argument is the local name; it is matched ignoring
     * case, and a service element without a name is skipped.
     */
    @Override
    public void startElement(String a_uri, String a_element_name, String a_qualified_name, Attributes my_attributes) throws SAXException {

        if (a_element_name.equalsIgnoreCase("service")) {

            String service_name = my_attributes.getValue("name");

            if (service_name != null) {

                adapter.addItem(service_name);
            }
        }
    }


    public void EndElement(String a_uri, String a_element_name, String a_qualified_name) throws SAXException {

        // nothing to be done here so far
    }


    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // nothing to be done here so far
    }
}
