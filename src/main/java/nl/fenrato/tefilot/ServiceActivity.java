package nl.fenrato.tefilot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStream;

import nl.fenrato.tefilot.service_pieces.AndCondition;
import nl.fenrato.tefilot.service_pieces.Condition;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceActivity extends FragmentActivity
{
    private boolean hide_metech;
    private Typeface my_font;
    private String current_service_name;
    private float default_text_size;
    private String settings_font_size;
    private String settings_font_name;

    private static final int VIEWTYPE_REGULAR = 0;
    private static final int VIEWTYPE_BLOCK = 1;
    private static final int VIEWTYPE_ALERTBLOCK = 2;
    private static final int VIEWTYPE_NESTEDBLOCK = 3;

    private ViewGroups my_view_groups = new ViewGroups();
    private GroupedViews my_grouped_views = new GroupedViews();

    private boolean is_hebrew_next_day = false;
    private boolean check_techinot_next_day = false;

    public boolean HideMetech()
    {
        return hide_metech;
    }
    public Typeface getFont()
    {
        return my_font;
    }
    public boolean isHebrewNextDay()
    {
        return is_hebrew_next_day;
    }
    public boolean checkTechinotNextDay()
    {
        return check_techinot_next_day;
    }


/******************************************************************************************************
 * 																								      *
 * 												ACTIVITY METHODS								      *
 * 																								      *
 ******************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        loadPreferences();

        // Parse the service
        Bundle extra = getIntent().getExtras();
        if (extra != null)
        {
            current_service_name = extra.getString("service_name");

            // Hide actionbar
            // While in main an options button is neccessary to have, in this activity it's better to get rid of the actionbar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                getActionBar().hide();
            }

            // We pass the XML to an XML parser so it can be parsed in
            parseService(current_service_name);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The font or text-size might have been changed, test if it really was and if so update the preference and reflect the changes in the designs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The stored font name and size string are compared with the current preferences, so the
        // views are restyled only when one of them has actually changed. The defaults must match
        // the ones in setFontType and setDefaultTextSize.
        if (!settings_font_name.equals(prefs.getString("font_type", "EZRASILSR.ttf")) || !settings_font_size.equals(prefs.getString("text_size", "medium")))
        {
            loadPreferences();
            // Restyles the existing views in place instead of parsing the service again, so the
            // expanded and collapsed state of each block is kept.
            parsePreferenceChange();
        }
    }


/******************************************************************************************************
 * 																								      *
 * 											HANDLE APPLICATION SETTINGS							      *
 * 																								      *
 ******************************************************************************************************/
    // This function reads the given application settings for the global decleration of the options
    private void loadPreferences()
    {
        // The text size and the font must be set before any view is created, because
        // createTextView reads default_text_size and my_font.
        setDefaultTextSize();
        setFontType();
        setHideMetech();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        LinearLayout ll = findViewById(R.id.service_location);
        if (prefs.getBoolean("screen_active", true))
        {
            ll.setKeepScreenOn(true);
        }
        else
        {
            ll.setKeepScreenOn(false);
        }

        // For system defaults. Newly entering activities need to check these and have their default values set to such
        Condition.in_israel = prefs.getBoolean("in_israel", false);
        Condition.is_man = prefs.getBoolean("is_man", true);
    }

    private void setFontType()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        settings_font_name = prefs.getString("font_type", "EZRASILSR.ttf");

        // Loading fonts is quite a risky activity
        // A change might have occured to the filename, and the user might have gone back to the menu and require having his Tefilot printed
        // If the file does not exist we will crash our app
        // To prevent this, we should try catch this and go to default if this happens
        try
        {
            my_font = Typeface.createFromAsset(getAssets(), "fonts/" + settings_font_name);
        }
        catch (Exception e)
        {
            // If the fallback font is also missing, this call throws and is not caught here.
            my_font = Typeface.createFromAsset(getAssets(), "fonts/EZRASILSR.ttf");
        }
    }

    private void setDefaultTextSize()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        settings_font_size = prefs.getString("text_size", "medium");
        if (settings_font_size.equals("tiniest"))
        {
            default_text_size = getResources().getDimension(R.dimen.text_size_tiniest);
        }
        else if (settings_font_size.equals("tiny"))
        {
            default_text_size = getResources().getDimension(R.dimen.text_size_tiny);
        }
        else if (settings_font_size.equals("smaller"))
        {
            default_text_size = getResources().getDimension(R.dimen.text_size_smaller);
        }
        else if (settings_font_size.equals("small"))
        {
            default_text_size = getResources().getDimension(R.dimen.text_size_small);
        }
        else if (settings_font_size.equals("medium"))
        {
            default_text_size = getResources().getDimension(R.dimen.text_size_medium);
        }
        else if (settings_font_size.equals("large"))
        {
            default_text_size = getResources().getDimension(R.dimen.text_size_large);
        }
        else if (settings_font_size.equals("larger"))
        {
            default_text_size = getResources().getDimension(R.dimen.text_size_larger);
        }
        else if (isInteger(settings_font_size))
        {
            // A numeric text_size preference is read as sp: 20 on a screen with scaledDensity 2.0
            // gives 40 pixels, as getDimension gives for the size names.
            default_text_size = Integer.parseInt(settings_font_size) * getResources().getDisplayMetrics().scaledDensity;
        }
        else
        {
            // Any string that is neither a known size name nor an integer falls back to the huge
            // size, not to medium.
            default_text_size = getResources().getDimension(R.dimen.text_size_huge);
        }
    }

    /**
     * Accepts an optional leading minus and then only ASCII digits. "-" alone, "" and null are
     * rejected, but "-5" passes, and a value too long for an int passes here and then throws in
     * Integer.parseInt.
     */
    public static boolean isInteger(String str)
    {
        if (str == null)
        {
            return false;
        }
        int length = str.length();
        if (length == 0)
        {
            return false;
        }
        int i = 0;
        if (str.charAt(0) == '-')
        {
            if (length == 1)
            {
                return false;
            }
            i = 1;
        }
        for (; i < length; i++)
        {
            char c = str.charAt(i);
            if (c < '0' || c > '9')
            {
                return false;
            }
        }
        return true;
    }

    private void setHideMetech()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        hide_metech = prefs.getBoolean("hide_metech", false);
    }



/******************************************************************************************************
 * 																								      *
 * 												NORMAL ACTIVITY METHODS							      *
 * 																								      *
 ******************************************************************************************************/
    public final int ABOUT = 0;
    public final int EXIT = 1;
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The two groups and the size-based order put About and Back after the items inflated from
        // R.menu.main.
        menu.add(0, ABOUT, menu.size() + 1, R.string.about);
        menu.add(1, EXIT, menu.size() + 1, R.string.back);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // ABOUT and EXIT (0 and 1) share this switch with R.id.action_settings, so they must
            // not collide with any generated id.
            case ABOUT:
                AboutDialog aboutBox = new AboutDialog(this);
                aboutBox.setTitle(getString(R.string.about));
                aboutBox.show();
                break;
            case EXIT:
                finish();
                break;
            // There is no result callback from settings. onResume compares the preferences and
            // applies any change.
            case R.id.action_settings:
                // After opening settings we need to check if any properties have been altered and change our settings if needed
                Intent settings_intent = new Intent(this, MyPreferenceActivity.class);
                startActivity(settings_intent);
                break;
        }
        return true;
    }



/******************************************************************************************************
 * 																								      *
 * 													SERVICE	METHODS							          *
 * 																								      *
 ******************************************************************************************************/
    private void parseService(String service_name)
    {
        InputStream instream = null;
        LinearLayout ll = findViewById(R.id.service_location);
        try
        {
            // Every service is read from this one asset. service_name only selects the matching
            // service element inside it.
            instream = getAssets().open("services/Tefilot-Amsterdam.xml");

            XmlPullParser service_parser = Xml.newPullParser();
            service_parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            service_parser.setInput(instream, null);

            boolean found_service = false;
            while (service_parser.getEventType() != XmlPullParser.END_DOCUMENT)
            {
                // Start by going to the relevant service element
                if (service_parser.getEventType() == XmlPullParser.START_TAG)
                {
                    // A service element without a name attribute makes getAttributeValue return
                    // null, and the comparison then throws. That error is caught below and shown
                    // as a read error.
                    if (service_parser.getName().equalsIgnoreCase("service") && service_parser.getAttributeValue(null, "name").equalsIgnoreCase(service_name))
                    {
                        // We found ourselves a service. We will start filling our buffer now
                        // But first we need to get some settings
                        while (service_parser.getEventType() != XmlPullParser.START_TAG || !service_parser.getName().equalsIgnoreCase("text"))
                        {
                            // If he still hasn't found the text element and we've already reaches the end of document, break out
                            if (service_parser.getEventType() == XmlPullParser.END_DOCUMENT)
                            {
                                break;
                            }

                            // Read the settings element of this service
                            else if (service_parser.getEventType() == XmlPullParser.START_TAG && service_parser.getName().equalsIgnoreCase("settings") && service_parser.getAttributeCount() > 0)
                            {
                                for (int i = 0; i < service_parser.getAttributeCount(); i++)
                                {
                                    if (service_parser.getAttributeName(i).equalsIgnoreCase("check_tachanun_next_day") && service_parser.getAttributeValue(i).equalsIgnoreCase("true"))
                                    {
                                        check_techinot_next_day = true;
                                    }
                                    else if (service_parser.getAttributeName(i).equalsIgnoreCase("is_hebrew_next_day") && service_parser.getAttributeValue(i).equalsIgnoreCase("true"))
                                    {
                                        is_hebrew_next_day = true;
                                    }
                                }
                            }
                            service_parser.next();
                        }
                        // We are now in the text element where we will do all the parsing of the temp data
                        // BUT only if we're not at the end of the document
                        if (service_parser.getEventType() != XmlPullParser.END_DOCUMENT)
                        {
                            // parseServiceFromXML stops on the closing text tag. The outer loop
                            // then keeps scanning, so a later service with the same name would be
                            // appended too.
                            parseServiceFromXML(service_parser, ll);
                            found_service = true;
                        }
                    }
                }
                service_parser.next();
            }

            // Reaching the end of the document without a text section for the requested name is
            // reported to the user as a missing service.
            if (service_parser.getEventType() == XmlPullParser.END_DOCUMENT && !found_service)
            {
                throw new ServiceNotFoundException(service_name);
            }
        }
        catch (ServiceNotFoundException e)
        {
            // Errors are shown as text inside the service layout rather than ending the activity.
            TextView tv = new TextView(this);
            tv.setText("Could not find service " + e.getMessage() + " in service file.");
            ll.addView(tv);
        }
        catch (Exception e)
        {
            TextView tv = new TextView(this);
            tv.setText("Error while reading file " + e.getMessage());
            ll.addView(tv);
        }
        finally
        {
            try
            {
                if (instream != null)
                {
                    instream.close();
                }
            }
            catch (IOException e)
            {
                TextView tv = new TextView(this);
                tv.setText("Error closing reading file " + e.getMessage());
                ll.addView(tv);
            }
        }
    }

    private void parseServiceFromXML(XmlPullParser parser, LinearLayout ll) throws XmlPullParserException, IOException
    {
        // Sections arrive in one of 4 ways
        // 1. Just as text. This can arrive in between sections and should just be added as text
        // 2. As regular. This means that it's one of those noChange sections and these should be treated just like #1
        // 3. As a restricted
        // 4. As a block. This is practically the same as restricted, but it has layouts inside it
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
        {
            // If it's #1 we need to print it
            if (parser.getEventType() == XmlPullParser.TEXT)
            {
                // But it may not be that a text element passes us by immediately. See if this is so and print the entire text element easily

                // First let's get ourselves out of this annoying indentations
                String lines_buffer = "";
                // Consecutive TEXT events are joined into one view. A run that is only
                // whitespace makes no view.
                while (parser.getEventType() == XmlPullParser.TEXT)
                {
                    lines_buffer = lines_buffer.concat(parser.getText());
                    parser.next();
                }
                if (lines_buffer.trim().length() > 0)
                {
                    ll.addView(createTextView(lines_buffer, VIEWTYPE_REGULAR));
                }
            }
            // We may have gotten out if the text element which means that our work is done.
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("text"))
            {
                break;
            }

            // If it is a #2, it's as easy as #1 except that we're looking for another ender tag
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                if (parser.getName().equalsIgnoreCase("regular"))
                {
                    String lines = "";
                    // Nested tags inside regular are skipped, but their text is still collected
                    // into the same view.
                    while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("regular"))
                    {
                        if (parser.getEventType() == XmlPullParser.TEXT)
                        {
                            lines = lines.concat(parser.getText());
                        }
                        parser.next();
                    }
                    ll.addView(createTextView(lines, VIEWTYPE_REGULAR));
                }
                // If it's #3 or #4 we need to start this song
                // But we'll first ensure to read the text now!
                else if (parser.getName().equalsIgnoreCase("restricted") || parser.getName().equalsIgnoreCase("block"))
                {
                    String restriction;
                    String lines = "";
                    String tag_name = parser.getName();
                    restriction = parser.getAttributeValue(null, "restriction");
                    String parameters = parser.getAttributeValue(null, "parameters");
                    // The loop only looks for the end tag with the same name. A nested element
                    // with that same name would end the block early.
                    while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase(tag_name))
                    {
                        if (parser.getEventType() == XmlPullParser.TEXT)
                        {
                            lines = lines.concat(parser.getText());
                        }
                        parser.next();
                    }

                    // Set the text view
                    TextView tv = createTextView(lines, getSingleItemOnClickListener());
                    if (restriction != null)
                    {
                        // A restricted or block element without a restriction attribute starts out
                        // collapsed. One with a restriction expands only when its condition holds
                        // today.
                        AndCondition restriction_condition = new AndCondition(restriction, parameters);
                        // Set accompaning settings to the restriction condition
                        // Next day identification
                        if (is_hebrew_next_day)
                        {
                            restriction_condition.is_hebrew_next_day = true;
                        }
                        if (check_techinot_next_day)
                        {
                            restriction_condition.check_tachanun_next_day = true;
                        }

                        // Add the given restriction to the view
                        if (restriction_condition.testCondition(new HebrewDateCalculation()))
                        {
                            // If we needed to show an orange alert box, just fix it
                            if (restriction_condition.alertOnChange())
                            {
                                // We need to double-check if we will alert always, or only when change will take place
                                if (!restriction_condition.alwaysAlertOnShow())
                                {
                                    // If It has been confirmed, check now if it increased
                                    // Check whether there's been a change
                                    // Do that by simulating the previous days
                                    HebrewDateCalculation this_date_looper = new HebrewDateCalculation();
                                    // Checks up to 9 previous days, one at a time. The first day
                                    // on which the condition fails means it has just begun
                                    // holding, and the alert background is set. If it held on all
                                    // 9 days, no alert is shown.
                                    for (int i = 1; i < 10; i++)
                                    {
                                        this_date_looper.back();
                                        if (!restriction_condition.testCondition(this_date_looper))
                                        {
                                            tv.setBackgroundResource(R.drawable.rounded_corners_alert);
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    tv.setBackgroundResource(R.drawable.rounded_corners_alert);
                                }
                            }
                            // Expanded views show every line and collapsed views show one. The
                            // TAG_IS_EXPANDED_ID tag must stay in step with maxLines, because the
                            // click listeners toggle based on the tag.
                            tv.setMaxLines(Integer.MAX_VALUE);
                            tv.setTag(R.id.TAG_IS_EXPANDED_ID, true);
                        }
                        else
                        {
                            tv.setTag(R.id.TAG_IS_EXPANDED_ID, false);
                            tv.setMaxLines(1);
                        }
                    }
                    else
                    {
                        tv.setTag(R.id.TAG_IS_EXPANDED_ID, false);
                        tv.setMaxLines(1);
                    }

                    // And finally add the view to the layout
                    ll.addView(tv);
                }
                else if (parser.getName().equalsIgnoreCase("if"))
                {
                    // parseIfElseBlock returns with the parser on the closing if tag. The next()
                    // below then steps past it.
                    ll.addView(parseIfElseBlock(parser));
                }
            }
            parser.next();
        }
    }

    /**
     * Builds one framed layout for an if/then/elseif/else element. It must be entered with the
     * parser on the opening if tag, and it returns on the matching closing if tag, or earlier for
     * a stand-alone if. Only the first branch whose condition holds (or else, if none does) is
     * expanded; the others collapse to one line and, after the first, are hidden. Nested if
     * elements recurse.
     */
    private View parseIfElseBlock(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundResource(R.drawable.rounded_corners);

        // Every if/elseif/else part becomes a clickable text view; only the first part whose condition holds is expanded
        Boolean block_visible = true;
        // All branch views of this block share one view group. That lets a click on one branch
        // collapse its siblings through my_view_groups.
        int current_viewgroup = my_view_groups.createNewGroup();
        int current_group = 0;

        AndCondition restriction_condition = null;
        String lines = "";
        boolean elseif_showed_up = false;
        // match_only on a restriction means branches that do not match are not added at all,
        // rather than shown collapsed. The flag is cleared after each branch.
        boolean set_block_to_visible = false;

        while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("if"))
        {
            // We enter a new part of this if-elif-else block
            if (parser.getEventType() == XmlPullParser.START_TAG && (parser.getName().equalsIgnoreCase("if") || parser.getName().equalsIgnoreCase("elseif") || parser.getName().equalsIgnoreCase("then") || parser.getName().equalsIgnoreCase("else")))
            {
                String restriction = parser.getAttributeValue(null, "restriction");
                if (restriction != null)
                {
                    String parameters = parser.getAttributeValue(null, "parameters");
                    restriction_condition = new AndCondition(restriction, parameters);

                    // Set accompaning settings to the restriction condition
                    // Next day identification
                    if (is_hebrew_next_day)
                    {
                        restriction_condition.is_hebrew_next_day = true;
                    }
                    if (check_techinot_next_day)
                    {
                        restriction_condition.check_tachanun_next_day = true;
                    }
                    if (parser.getAttributeValue(null, "match_only") != null)
                    {
                        set_block_to_visible = true;
                    }
                }

                if (parser.getName().equalsIgnoreCase("if"))
                {
                    // Text between if and then is collected as the label. Hitting the closing if
                    // before any then means the if has no branches, and it is shown as a single
                    // clickable view.
                    while (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equalsIgnoreCase("then"))
                    {
                        if (parser.getEventType() == XmlPullParser.TEXT)
                        {
                            lines = lines.concat(parser.getText());
                        }
                        if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("if"))
                        {
                            // if the parser rather got out from this area by encountering an if
                            // it means that this was a stand-alone if. we need to turn it to a block then

                            TextView tv = createTextView(lines.trim(), getSingleItemOnClickListener(), VIEWTYPE_NESTEDBLOCK);
                            // A stand-alone if is assumed to carry a restriction. Without one,
                            // restriction_condition is still null here and this call throws.
                            if (restriction_condition.testCondition(new HebrewDateCalculation()))
                            {
								/* If It has been confirmed, check now if it increased
								 * Check whether there's been a change
								 * Do that by simulating the previous days
								 */
                                if (restriction_condition.alertOnChange())
                                {
                                    // We need to double-check if we will alert always, or only when change will take place
                                    if (!restriction_condition.alwaysAlertOnShow())
                                    {
                                        HebrewDateCalculation current_date = new HebrewDateCalculation();
                                        for (int i = 1; i < 10; i++)
                                        {
                                            current_date.back();
                                            if (!restriction_condition.testCondition(current_date))
                                            {
                                                tv.setBackgroundResource(R.drawable.rounded_corners_alert);
                                                break;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        tv.setBackgroundResource(R.drawable.rounded_corners_alert);
                                    }
                                }
                                tv.setMaxLines(Integer.MAX_VALUE);
                                tv.setTag(R.id.TAG_IS_EXPANDED_ID, true);
                                my_view_groups.addViewToGroup(current_viewgroup, tv);
                                ll.addView(tv);
                            }
                            else
                            {
                                // Since I'm invisible
                                tv.setTag(R.id.TAG_IS_EXPANDED_ID, false);
                                tv.setMaxLines(1);
                                if (!set_block_to_visible)
                                {
                                    my_view_groups.addViewToGroup(current_viewgroup, tv);
                                    ll.addView(tv);
                                }
                            }
                            // Returns early with the parser on the closing if tag, just as the
                            // normal exit does.
                            return ll;
                        }
                        parser.next();
                    }
                }

                if (parser.getEventType() == XmlPullParser.START_TAG && (parser.getName().equalsIgnoreCase("then") || parser.getName().equalsIgnoreCase("elseif") || parser.getName().equalsIgnoreCase("else")))
                {
                    String old_tag_name = parser.getName();
                    // We need to apply a splitting view here (unless we're the first)
                    if (!old_tag_name.equalsIgnoreCase("then"))
                    {
                        View view_splitter = new View(this);
                        view_splitter.setBackgroundColor(Color.BLACK);
                        view_splitter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                        ll.addView(view_splitter);
                    }

                    // Once a branch has been chosen, later branch restrictions are not even
                    // parsed, because the remaining branches stay collapsed whatever they say.
                    if (!elseif_showed_up)
                    {
                        if (parser.getAttributeValue(null, "restriction") != null)
                        {
                            restriction_condition = new AndCondition(parser.getAttributeValue(null, "restriction"), parser.getAttributeValue(null, "parameters"));

                            // Set accompaning settings to the restriction condition
                            // Next day identification
                            if (is_hebrew_next_day)
                            {
                                restriction_condition.is_hebrew_next_day = true;
                            }
                            if (check_techinot_next_day)
                            {
                                restriction_condition.check_tachanun_next_day = true;
                            }
                        }
                    }

                    // Start another view group, so we can manage the group folding better
                    current_group = my_grouped_views.createNewGroup();

                    // We will keep appending text elements until we get out
                    lines = "";
                    boolean first_view_in_subgroup = true;
                    // Collects text up to this branch's closing tag. A nested if flushes the text
                    // gathered so far as its own view before recursing.
                    while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase(old_tag_name))
                    {
                        if (parser.getEventType() == XmlPullParser.TEXT)
                        {
                            lines = lines.concat(parser.getText());
                        }
                        else if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("if"))// This is a nested block!!! exceptional handling needed
                        {
                            // But first detemine whether to show the nested view
                            if (lines.length() > 0)
                            {
                                TextView tv = createTextView(lines.trim(), getGroupOnClickListener(), VIEWTYPE_NESTEDBLOCK);
                                if (!elseif_showed_up && (old_tag_name.equalsIgnoreCase("else") || restriction_condition != null && restriction_condition.testCondition(new HebrewDateCalculation())))
                                {
                                    // This view will be visible
                                    // We need to set the view to reflect the decision
                                    block_visible = true;

                                    if (restriction_condition != null)
                                    {
                                        // As at the branch end below: only alert conditions
                                        // whose value changed within the last 10 days.
                                        if (!restriction_condition.alertOnChange() || (old_tag_name.equalsIgnoreCase("else") && !restriction_condition.checkElse()) || !restriction_condition.checkAlertChange(new HebrewDateCalculation(), 10))
                                        {
                                            // The condition has NOT changed, or the else condition was not evaluated. The outer block will simply show when the elese does
                                            // (to make sense of it). So we will do nothing
                                        }
                                        else
                                        {
                                            tv.setBackgroundResource(R.drawable.rounded_corners_alert);
                                        }
                                    }
                                    tv.setMaxLines(Integer.MAX_VALUE);
                                    tv.setTag(R.id.TAG_IS_EXPANDED_ID, true);

                                    // This could very well be the very first view in here if there are no text boxes above (probably there are not :) )
                                    if (first_view_in_subgroup)
                                    {
                                        first_view_in_subgroup = false;
                                    }
                                    my_grouped_views.addViewToGroup(current_group, tv);
                                    my_view_groups.addViewToGroup(current_viewgroup, tv);
                                    ll.addView(tv);
                                }
                                else
                                {
                                    // If we didn't mind another elseif to turn into this one, this will be visible and I will not be visible
                                    tv.setMaxLines(1);
                                    tv.setTag(R.id.TAG_IS_EXPANDED_ID, false);
                                    if (!first_view_in_subgroup)
                                    {
                                        tv.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        first_view_in_subgroup = false;
                                    }
                                    if (!set_block_to_visible)
                                    {
                                        my_grouped_views.addViewToGroup(current_group, tv);
                                        my_view_groups.addViewToGroup(current_viewgroup, tv);
                                        ll.addView(tv);
                                    }
                                    block_visible = false;
                                }
                            }

                            // Add a split between normal and recursive condition
                            View sep1 = new View(this);
                            sep1.setBackgroundColor(Color.BLACK);
                            sep1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                            View sep2 = new View(this);
                            sep2.setBackgroundColor(Color.BLACK);
                            sep2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

                            // Let's add a recursion and see if we can continue there
                            View recursion_view = parseIfElseBlock(parser);
                            // A nested block under a branch that is not chosen is hidden, unless
                            // nothing in the branch has been shown yet. In that case the branch
                            // must stay visible to represent itself.
                            if (block_visible == false && !first_view_in_subgroup) // The !first_view_in_subgroup is to add in case I'm first (= visible)
                            {
                                recursion_view.setVisibility(View.GONE);
                                // The splitters
                                sep1.setVisibility(View.GONE);
                                sep2.setVisibility(View.GONE);
                            }

                            if (!set_block_to_visible || block_visible)
                            {
                                ll.addView(sep1);
                                ll.addView(recursion_view);
                                ll.addView(sep2);
                                my_grouped_views.addViewToGroup(current_group, sep1);
                                my_grouped_views.addViewToGroup(current_group, recursion_view);
                                my_grouped_views.addViewToGroup(current_group, sep2);
                            }
                            lines = "";
                            first_view_in_subgroup = false;
                        }
                        parser.next();
                    }
                    // Again, same case as in the if once but now with an else after the name was checked as a viable thingswe'll be doing here
                    TextView tv = createTextView(lines.trim(), getGroupOnClickListener(), VIEWTYPE_NESTEDBLOCK);

                    if (!elseif_showed_up && (old_tag_name.equalsIgnoreCase("else") || restriction_condition != null && restriction_condition.testCondition(new HebrewDateCalculation())))
                    {
                        // This view will be visible
                        // We need to set the view to reflect the decision

                        if (restriction_condition != null)
                        {
                            // The alert is shown only for alert conditions whose value changed
                            // within the last 10 days. An else branch is also skipped unless its
                            // condition asks for else checking.
                            if (!restriction_condition.alertOnChange() || (old_tag_name.equalsIgnoreCase("else") && !restriction_condition.checkElse()) || !restriction_condition.checkAlertChange(new HebrewDateCalculation(), 10))
                            {
                                // The condition has NOT changed, or the else condition was not evaluated. The outer block will simply show when the elese does
                                // (to make sense of it). So we will do nothing
                            }
                            else
                            {
                                tv.setBackgroundResource(R.drawable.rounded_corners_alert);
                            }
                        }

                        // Marks the block as decided, so every following elseif and else stays
                        // collapsed.
                        elseif_showed_up = true;
                        tv.setMaxLines(Integer.MAX_VALUE);
                        tv.setTag(R.id.TAG_IS_EXPANDED_ID, true);
                        // This could very well be the very first view in here if there are no text boxes above (probably there are not :) )
                        if (first_view_in_subgroup)
                        {
                            first_view_in_subgroup = false;
                        }
                        my_view_groups.addViewToGroup(current_viewgroup, tv);
                        my_grouped_views.addViewToGroup(current_group, tv);
                        ll.addView(tv);
                    }
                    else
                    {
                        // If we didn't mind another elseif to turn into this one, this will be visible and I will not be visible
                        tv.setMaxLines(1);
                        tv.setTag(R.id.TAG_IS_EXPANDED_ID, false);
                        if (!first_view_in_subgroup)
                        {
                            tv.setVisibility(View.GONE);
                        }
                        if (!set_block_to_visible)
                        {
                            my_view_groups.addViewToGroup(current_viewgroup, tv);
                            my_grouped_views.addViewToGroup(current_group, tv);
                            ll.addView(tv);
                        }
                    }
                    // match_only applies only to the branch whose tag carried it.
                    set_block_to_visible = false;
                }
                else
                {
                    // A nested if that appears outside any then, elseif or else branch is wrapped
                    // in splitters. It follows the visibility of the last branch handled.
                    if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("if"))
                    {
                        // Before we send this on a nested ride, let's create a splitter
                        View view_splitter1 = new View(this);
                        view_splitter1.setBackgroundColor(Color.BLACK);
                        view_splitter1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                        View view_splitter2 = new View(this);
                        view_splitter2.setBackgroundColor(Color.BLACK);
                        view_splitter2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

                        // The parser is already on the "if" tag of the nested block, so we are in a good spot to recurse
                        View recursion_view = parseIfElseBlock(parser);
                        if (block_visible == false)
                        {
                            recursion_view.setVisibility(View.GONE);
                            view_splitter1.setVisibility(View.GONE);
                            view_splitter2.setVisibility(View.GONE);
                        }

                        if (!set_block_to_visible || block_visible)
                        {
                            my_grouped_views.addViewToGroup(current_group, recursion_view);
                            ll.addView(view_splitter1);
                            ll.addView(recursion_view);
                            ll.addView(view_splitter2);
                        }
                    }
                    lines = "";
                }
            }
            parser.next();
        }
        return ll;
    }


/******************************************************************************************************
 * 																								      *
 * 												HELPER FUNCTIONS 								      *
 * 																								      *
 ******************************************************************************************************/


    private TextView createTextView(String str, int view_type)
    {
        // First create a regular text view
        // The style of which depends on our view type
        TextView tv = new TextView(this);
        tv.setTypeface(my_font);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, default_text_size);
        tv.setTextColor(getResources().getColor(R.color.text_color));
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The pieces are laid out right-aligned because the service text is Hebrew.
        tv.setGravity(Gravity.RIGHT);

        if (hide_metech)
        {
            // U+05BD is the Hebrew point meteg; with hide_metech on it is stripped from every
            // view's text before display.
            tv.setText(str.replaceAll("\u05BD", ""));
        }
        else
        {
            tv.setText(str);
        }

        switch (view_type)
        {
            case VIEWTYPE_REGULAR:
                break;
            case VIEWTYPE_BLOCK:
                tv.setBackgroundResource(R.drawable.rounded_corners);
                tv.setPadding(15, 5, 15, 5); // Just a little to avoid buttons getting all the way side-to-side
                break;
            case VIEWTYPE_ALERTBLOCK:
                tv.setBackgroundResource(R.drawable.rounded_corners_alert);
                tv.setPadding(15, 5, 15, 5); // Just a little to avoid buttons getting all the way side-to-side
                break;
            case VIEWTYPE_NESTEDBLOCK:
                tv.setPadding(15, 5, 15, 5); // Just a little to avoid buttons getting all the way side-to-side
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
        }
        return tv;
    }

    private TextView createTextView(String str, OnClickListener click_listener)
    {
        TextView tv = createTextView(str.trim(), VIEWTYPE_BLOCK);
        tv.setOnClickListener(click_listener);
        return tv;
    }

    private TextView createTextView(String str, OnClickListener click_listener, int view_type)
    {
        // Block types get their text trimmed
        if (view_type == VIEWTYPE_BLOCK || view_type == VIEWTYPE_ALERTBLOCK || view_type == VIEWTYPE_NESTEDBLOCK)
        {
            str = str.trim();
        }

        TextView tv = createTextView(str, view_type);
        tv.setOnClickListener(click_listener);
        return tv;
    }

    private OnClickListener getSingleItemOnClickListener()
    {
        return new OnClickListener()
        {
            public void onClick(View v)
            {
                // First, just expand the clicked view
                TextView current_view = (TextView)v;
                // Every view given this listener must have TAG_IS_EXPANDED_ID set to a Boolean, or
                // unboxing throws.
                boolean is_expanded = (Boolean)current_view.getTag(R.id.TAG_IS_EXPANDED_ID);
                if (is_expanded)
                {
                    current_view.setMaxLines(1);
                    current_view.setTag(R.id.TAG_IS_EXPANDED_ID, false);
                }
                else
                {
                    current_view.setMaxLines(Integer.MAX_VALUE);
                    current_view.setTag(R.id.TAG_IS_EXPANDED_ID, true);
                }
            }
        };
    }

    private OnClickListener getGroupOnClickListener()
    {
        return new OnClickListener()
        {
            public void onClick(View v)
            {
                // First, just expand the clicked view
                TextView current_view = (TextView)v;
                boolean is_expanded = (Boolean)current_view.getTag(R.id.TAG_IS_EXPANDED_ID);
                if (is_expanded)
                {
                    current_view.setMaxLines(1);
                    current_view.setTag(R.id.TAG_IS_EXPANDED_ID, false);
                    // If the group tag is missing or the group does not exist, the lookup fails
                    // inside this try and the collapse of the text alone still takes effect.
                    try
                    {
                        Integer group_id = (Integer)current_view.getTag(R.id.TAG_BLOCK_GROUP_ID);
                        my_grouped_views.foldGroup(group_id);
                    }
                    catch (Exception e)
                    {

                    }
                }
                else
                {
                    Integer viewgroup_id = (Integer)current_view.getTag(R.id.TAG_VIEW_GROUP_ID);
                    // Expanding one branch collapses the other members of its view group. The
                    // returned id names a group to fold, and values below 0 mean none.
                    Integer vg_to_fold = my_view_groups.foldGroup(viewgroup_id);

                    current_view.setMaxLines(Integer.MAX_VALUE);
                    current_view.setTag(R.id.TAG_IS_EXPANDED_ID, true);
                    try
                    {
                        Integer group_id = (Integer)current_view.getTag(R.id.TAG_BLOCK_GROUP_ID);
                        my_grouped_views.unfoldGroup(group_id);
                        // Folds the previously open group only if it is not the one just
                        // unfolded for this view.
                        if (vg_to_fold.intValue() >= 0 && vg_to_fold.intValue() != group_id.intValue())
                        {
                            my_grouped_views.foldGroup(vg_to_fold);
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        };
    }


/******************************************************************************************************
 * 																								      *
 * 											CHANGE PREFRENCES 									      *
 * 																								      *
 ******************************************************************************************************/


    private void parsePreferenceChange()
    {
        parsePreferenceChange(findViewById(R.id.service_location));
    }

    /**
     * Walks the whole view tree and restyles every TextView with the current font and size.
     * Containers recurse into their children; all other views are left alone.
     */
    private void parsePreferenceChange(View v)
    {
        try
        {
            if (v instanceof ViewGroup)
            {
                ViewGroup vg = (ViewGroup)v;
                for (int i = 0; i < vg.getChildCount(); i++)
                {
                    parsePreferenceChange(vg.getChildAt(i));
                }
            }
            else if (v instanceof TextView)
            {
                ((TextView)v).setTypeface(my_font);
                ((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, default_text_size);
            }
        }
        catch (Exception e)// Meant to suppress java error rising from the ViewGroup != TextView, which should be avoided
        {

        }
    }

    /**
     * Carries the requested service name as its message, so the error text can name it.
     */
    public class ServiceNotFoundException extends Exception
    {
        private static final long serialVersionUID = 859144606594697812L;

        //Constructor that accepts a message
        public ServiceNotFoundException(String message)
        {
            super(message);
        }
    }
}
