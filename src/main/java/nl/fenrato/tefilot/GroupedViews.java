/*
 * Keeps numbered groups of views so a block can be collapsed to its first line and expanded again.
 * createNewGroup hands out the index that addViewToGroup and both fold methods expect. Each added
 * view is tagged with that index under TAG_BLOCK_GROUP_ID, and folding tags TextViews as expanded
 * or not under TAG_IS_EXPANDED_ID, which ViewGroups.foldGroup reads back.
 */
package nl.fenrato.tefilot;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class GroupedViews {

    private ArrayList<ArrayList<View>> my_groups;

    public GroupedViews() {

        my_groups = new ArrayList<ArrayList<View>>();
    }

    /**
     * Ids are list positions, so the first group is 0, the next 1, and so on; nothing removes
     * groups, so an id stays valid.
     */
    public int createNewGroup() {

        my_groups.add(new ArrayList<View>());

        return my_groups.size() - 1;
    }

    public void addViewToGroup(int id, View view) {

        view.setTag(R.id.TAG_BLOCK_GROUP_ID, id);
        my_groups.get(id).add(view);

    }

    /**
     * The first view stays visible and every later one is set to GONE; only TextViews get the
     * one-line limit and the expanded tag. An empty group throws on get(0), and an unknown id
     * throws from my_groups.get.
     */
    public void foldGroup(int id) {

        ArrayList<View> the_group = my_groups.get(id);

        Boolean is_expanded = false;

        // we always leave one element in, and hide the rest
        if(the_group.get(0) instanceof TextView) {

            ((TextView) the_group.get(0)).setMaxLines(1);
            the_group.get(0).setTag(R.id.TAG_IS_EXPANDED_ID, is_expanded);
        }

        for(int i = 1; i < the_group.size(); i++) {

            View current = the_group.get(i);

            current.setVisibility(View.GONE);
            if(current instanceof TextView) {

                ((TextView) current).setMaxLines(1);
                current.setTag(R.id.TAG_IS_EXPANDED_ID, is_expanded);
            }
        }
    }

    /**
     * Reverses foldGroup: every view is shown again with no line limit and marked expanded.
     */
    public void unfoldGroup(int id) {

        ArrayList<View> the_group = my_groups.get(id);

        Boolean is_expanded = true;

        // adjust the max lines, and make everything visible again
        if(the_group.get(0) instanceof TextView) {

            ((TextView) the_group.get(0)).setMaxLines(Integer.MAX_VALUE);
            the_group.get(0).setTag(R.id.TAG_IS_EXPANDED_ID, is_expanded);
        }

        for(int i = 1; i < the_group.size(); i++) {

            View current = the_group.get(i);

            current.setVisibility(View.VISIBLE);
            if(current instanceof TextView) {

                ((TextView) current).setMaxLines(Integer.MAX_VALUE);
                current.setTag(R.id.TAG_IS_EXPANDED_ID, is_expanded);
            }
        }
    }
}
