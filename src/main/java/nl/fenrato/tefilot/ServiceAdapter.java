/*
 * Backs the home list with service names in insertion order; addItem appends and getView binds
 * each name to a row.
 */
package nl.fenrato.tefilot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ServiceAdapter extends BaseAdapter {

    Context my_context;
    ArrayList<String> my_services;

    public ServiceAdapter(Context a_context) {

        my_context = a_context;
        my_services = new ArrayList<String>();
    }

    @Override
    public int getCount() {

        return my_services.size();
    }

    @Override
    public Object getItem(int position) {

        return my_services.get(position);
    }

    /**
     * Every row reports id 0; MainActivity identifies rows by the view tag instead.
     */
    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no view is offered for reuse; with a null parent the layout
        // root's layout params are not applied.
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) my_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.dashboard_layout, null);
        }

        // recycled views must be bound to the current item as well
        TextView nameTxt = convertView.findViewById(R.id.dashboard_icon_text);

        String item = (String) getItem(position);

        nameTxt.setText(item);
        // This tag is the name MainActivity.onItemClick passes on to ServiceActivity.
        nameTxt.setTag(item);

        return convertView;
    }

    public void addItem(String service_name) {

        my_services.add(service_name);
    }
}
