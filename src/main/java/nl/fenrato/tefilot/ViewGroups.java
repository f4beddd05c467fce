package nl.fenrato.tefilot;

import android.widget.TextView;

import java.util.ArrayList;

public class ViewGroups {

    private ArrayList<ArrayList<TextView>> my_groups;

    public ViewGroups() {

        my_groups = new ArrayList<ArrayList<TextView>>();
    }

    public int createNewGroup() {

        my_groups.add(new ArrayList<TextView>());
        return my_groups.size() - 1;
    }

    public void addViewToGroup(int id, TextView view) {

        view.setTag(R.id.TAG_VIEW_GROUP_ID, id);
        my_groups.get(id).add(view);
    }

    /**
     * Only the first expanded view is collapsed; returns its block group id, or -1 when none is
     * expanded. Each view must already have both tags set, otherwise the cast fails.
     */
    public Integer foldGroup(int id) {

        Integer group_id = -1;
        ArrayList<TextView> the_group = my_groups.get(id);

        for(int i = 0; i < the_group.size(); i++) {

            TextView current = the_group.get(i);

            if((Boolean) current.getTag(R.id.TAG_IS_EXPANDED_ID)) {

                current.setMaxLines(1);
                current.setTag(R.id.TAG_IS_EXPANDED_ID, false);

                group_id = (Integer) current.getTag(R.id.TAG_BLOCK_GROUP_ID);
                break;
            }
        }

        return group_id;
    }

    /**
     * Expands every view in the group and marks it expanded, so a later foldGroup finds one.
     */
    public void unfoldGroup(int id) {

        ArrayList<TextView> the_group = my_groups.get(id);

        for(int i = 0; i < the_group.size(); i++) {

            TextView current = the_group.get(i);

            current.setMaxLines(Integer.MAX_VALUE);
            current.setTag(R.id.TAG_IS_EXPANDED_ID, true);
        }
    }
}
