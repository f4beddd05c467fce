/*
 * Runs the app under Robolectric from a plain main method and prints what the screens show. main
 * passes the first argument to the test through a system property, because JUnitCore.runClasses
 * takes only a class. start builds MainActivity, prints each row of its list and taps the row
 * whose name matches. It then builds ServiceActivity from the intent that tap started and hands
 * its view tree to print. The exit code is 0 only when the run succeeds.
 */
package nl.fenrato.tefilot;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: mvn -q test-compile exec:exec [-Dservice=NAME]. It prints the
 * rows of the main list and, given a service name, taps that row and prints the service screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // An empty property means list only: start prints the rows and returns before looking for
        // a started intent.
        System.setProperty("tefilot.service", args.length > 0 ? args[0] : "");
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.dashboard_grid);
        String service = System.getProperty("tefilot.service", "");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = (String) list.getAdapter().getItem(i);
            System.out.println(name);
            // Matching ignores case, so an argument of mincha taps the Mincha row.
            if (name.equalsIgnoreCase(service)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            }
        }
        if (service.isEmpty()) {
            return;
        }
        // The tap only records the intent it would start. A null here means no row matched the
        // argument.
        Intent tapped = shadowOf(main).getNextStartedActivity();
        if (tapped == null) {
            System.out.println("\nNo service " + service + " in the list.");
            return;
        }
        System.out.println("\n== " + service + " ==");
        print(Robolectric.buildActivity(ServiceActivity.class, tapped).setup().get().findViewById(R.id.service_location), "");
    }

    /**
     * Prints the visible views depth first. Each group appears as a bracketed block, with its
     * children indented two more spaces. Each text view with non-blank text appears as one entry,
     * and other views are skipped. A hidden group returns at once, so its whole subtree is left
     * out.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            System.out.println(indent + "[");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
            System.out.println(indent + "]");
        } else if (view instanceof TextView && !((TextView) view).getText().toString().trim().isEmpty()) {
            TextView text = (TextView) view;
            // A one-line limit marks a folded block, as in ServiceActivityTest.folded. Multi-line
            // text is re-indented after each newline so it stays under its bracket.
            String folded = text.getMaxLines() == 1 ? "(folded) " : "";
            System.out.println(indent + folded + text.getText().toString().trim().replace("\n", "\n" + indent));
        }
    }
}
