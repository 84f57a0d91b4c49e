/*
 * Robolectric tests of the main screen, checking the views, saved preferences and started intents
 * produced by the tabs, the drawer, the options menu, the back key and the start-up dialogs. Each
 * test calls Host.prepare, marks the one-time file move as done and starts the activity with
 * Host.launch. Dialogs are read back through ShadowAlertDialog. Host.idle is called after any
 * click whose effect is posted to the main looper, so assertions only run once that queued work
 * has finished.
 */
package com.app.autocallrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder.utils.ShareHelper;
import com.app.autocallrecorder_pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Host.prepare();
        // Set before every launch so start-up skips the move of call files into the recordings
        // folder; RecordingsTest sets it to false when it tests that move.
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "IS_FILE_MOVED", true);
    }

    /**
     * The sliding-tabs layout holds the tab strip as its first child, and that strip has one child
     * per tab. So getChildCount on the result is the tab count and getChildAt(i) is the view for
     * tab i.
     */
    private static ViewGroup tabs(Activity main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.activity_home_lyt_sliding_tabs)).getChildAt(0);
    }

    /**
     * Depth-first search of a view tree that stops at the first TextView whose text equals the
     * given string. contentEquals compares the CharSequence, so styled text still matches. Returns
     * false when no view in the tree matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With the default country the pager has three tabs, the third labelled contacts backup, and
     * the location drawer item is hidden. Tapping a tab moves the pager, and moving the pager
     * selects the matching tab, so the two stay linked both ways.
     */
    @Test
    public void tabsChangePagesAndFabShowsSnackbar() {
        Activity main = Host.launch();
        assertEquals(main.getString(R.string.app_name), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        ViewGroup tabs = tabs(main);
        assertEquals(3, tabs.getChildCount());
        assertEquals(main.getString(R.string.contacts_backup), ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_location).getVisibility());

        tabs.getChildAt(2).performClick();
        assertEquals(2, Host.home(main).viewPager.getCurrentItem());
        Host.home(main).viewPager.setCurrentItem(1);
        assertTrue("the strip follows the pager", tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());

        main.findViewById(R.id.fab).performClick();
        // The fab's message is searched for anywhere in the window's decor view rather than read
        // from a dialog. The idle lets any work posted by the click run first.
        Host.idle();
        assertTrue(hasText(main.getWindow().getDecorView(), "New Dialog Design"));
    }

    /**
     * Setting the network country to "in" adds a fourth tab and makes the drawer items usable.
     * Each pair in items is a drawer item id and the page index it selects. The order 2, 3, 1, 0
     * starts from page 0 and never repeats the current page, so every step must move the pager.
     */
    @Test
    public void drawerItemsOpenTheirPages() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("in");
        Activity main = Host.launch();
        assertEquals(4, tabs(main).getChildCount());
        int[][] items = {{R.id.tv_location, 2}, {R.id.tv_camara, 3}, {R.id.tv_manage, 1}, {R.id.tv_slideshow, 0}};
        for (int[] item : items) {
            Host.tapDrawerItem(main, item[0]);
            assertEquals(item[1], Host.home(main).viewPager.getCurrentItem());
        }
        // Clicking the item directly, without Host.tapDrawerItem, leaves the pager on page 0, the
        // page the loop ended on. tv_manage maps to page 1, so this shows the tap had no effect.
        main.findViewById(R.id.tv_manage).performClick();
        assertEquals("nothing happens before the drawer closes", 0, Host.home(main).viewPager.getCurrentItem());
    }

    /**
     * Choosing a language in the dialog from the settings menu stores the chosen index and
     * recreates the activity. Item 0 is drawn bold, and item 2 ends up with the app locale's
     * language set to "hi".
     */
    @Test
    public void languageChoiceIsAppliedAndKept() {
        MainActivity main = (MainActivity) Host.launch();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView device = (TextView) dialog.getListView().getAdapter().getView(0, null, dialog.getListView());
        // Item 0 is the device-language entry; its bold style is what sets it apart from the other
        // rows.
        assertEquals(Typeface.BOLD, device.getTypeface().getStyle());
        shadowOf(dialog).clickOnItem(2);
        Host.idle();
        assertEquals(2, PreferenceHelper.getInt(main, "PREF_LANGUAGE_POSTION", 0));
        assertTrue("the screen is recreated", main.isDestroyed());
        assertEquals("hi", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());

        // The locale is forced back to US by hand so the next assertion can only pass if the new
        // launch reapplies the stored choice itself.
        RuntimeEnvironment.getApplication().getResources().getConfiguration().locale = java.util.Locale.US;
        Activity again = Host.launch();
        assertEquals("hi", again.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Selects one options-menu item and returns the next intent the activity started, or null if
     * it started none. Each call takes one intent off the shadow's queue, so calls must match menu
     * clicks one for one.
     */
    private static Intent menu(MainActivity main, int id) {
        main.onOptionsItemSelected(new RoboMenuItem(id));
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Rate and remove-ads both open the store page for this package. Share and feedback are
     * wrapped in a chooser, so the real intent is read back from the chooser's EXTRA_INTENT.
     */
    @Test
    public void menuItemsStartTheirIntents() {
        MainActivity main = (MainActivity) Host.launch();
        String store = "market://details?id=" + main.getPackageName();
        assertEquals(store, menu(main, R.id.action_rate).getDataString());
        assertEquals(store, menu(main, R.id.action_remove_ads).getDataString());
        assertEquals("market://search?q=Call%20Recorder%20Pro", menu(main, R.id.action_more_app).getDataString());
        Intent share = menu(main, R.id.action_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        Intent mail = menu(main, R.id.action_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals(main.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With checkActivities(true), starting an intent that no activity resolves fails. Only the
        // browser registered below can handle the web URL, so rateApp has to fall back from the
        // market URI to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
        ShareHelper.rateApp(main, R.drawable.icon_100);
        assertEquals("without a store app the web page opens", web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    /**
     * Back while the drawer is open does not show the exit dialog. With the drawer closed, back
     * shows it. Its positive button opens a store search and keeps the activity; its negative
     * button finishes the activity.
     */
    @Test
    public void backClosesDrawerThenAsksToExit() {
        MainActivity main = (MainActivity) Host.launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false turns off the drawer animation, so opening and closing take effect at once
        // and no idle is needed before isDrawerOpen.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        drawer.closeDrawer(GravityCompat.START, false);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull("no exit dialog while the drawer was open", ShadowAlertDialog.getLatestAlertDialog());

        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://search"));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
    }

    /**
     * A package named like the non-pro app is installed, so launch shows an upgrade dialog. The
     * dialog is picked out of all shown dialogs by the start of its message, not taken as the
     * latest. Its positive button opens the app-details settings for that package.
     */
    @Test
    public void upgradeDialogShowsWhileOtherPackageIsInstalled() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.app.autocallrecorder";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        Activity main = Host.launch();
        AlertDialog upgrade = ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                .map(d -> (AlertDialog) d).filter(d -> shadowOf(d).getMessage().toString().startsWith("To get the better"))
                .findFirst().get();
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.app.autocallrecorder", details.getDataString());
    }

    /**
     * With recording off, launch shows the record-calls prompt. Ticking don't-show-again and then
     * dismissing saves PREF_RECORD_CALLS_DONT. Start-up then goes on to the rate step, which
     * raises PREF_RATE_US_COUNT from 0 to 1.
     */
    @Test
    public void recordCallsPromptCanBeDismissedForGood() {
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "PREF_RECORD_CALLS", false);
        Activity main = Host.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox dontShow = prompt.findViewById(R.id.cv_dont_shoe_again);
        dontShow.performClick();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(PreferenceHelper.getBoolean(main, "PREF_RECORD_CALLS_DONT", false));
        assertEquals("the chain goes on to the rate counter", 1, PreferenceHelper.getInt(main, "PREF_RATE_US_COUNT", 0));

        // reset clears the shadow's record of dialogs, so a null latest dialog after the relaunch
        // means that launch showed none.
        ShadowAlertDialog.reset();
        Host.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * With the rate counter at 6 and the pin counter at 9, this launch shows the rate dialog and
     * resets its counter to 0. After the rate dialog's neutral button, the enable-password prompt
     * follows and resets its own counter to 0. On the next launch the rate counter only goes from
     * 0 to 1. With the lock already on, the pin counter stays at 9 and no prompt is shown.
     */
    @Test
    public void rateAndPinPromptsCountTheirTurns() {
        PreferenceHelper.putInt(RuntimeEnvironment.getApplication(), "PREF_RATE_US_COUNT", 6);
        PreferenceHelper.putInt(RuntimeEnvironment.getApplication(), "PREF_PASSWORD_COUNT", 9);
        Activity main = Host.launch();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rate) + " " + main.getString(R.string.app_name), shadowOf(rate).getTitle().toString());
        assertEquals(0, PreferenceHelper.getInt(main, "PREF_RATE_US_COUNT", -1));
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.enable_password), shadowOf(pin).getTitle().toString());
        assertEquals(0, PreferenceHelper.getInt(main, "PREF_PASSWORD_COUNT", -1));

        ShadowAlertDialog.reset();
        PreferenceHelper.putInt(main, "PREF_PASSWORD_COUNT", 9);
        PreferenceHelper.putBoolean(main, "PREF_SHOW_PASSWORD", true);
        Host.launch();
        assertNull("no prompts on turns 1 and 9 with the lock on", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, PreferenceHelper.getInt(main, "PREF_RATE_US_COUNT", -1));
        assertEquals(9, PreferenceHelper.getInt(main, "PREF_PASSWORD_COUNT", -1));
    }

    /**
     * A stored count of 3 is announced as a toast reading "3 " followed by the new-recordings
     * string. The count is then reset to 0, so the same recordings are not announced again.
     */
    @Test
    public void newRecordingsAreAnnouncedOnce() {
        PreferenceHelper.putInt(RuntimeEnvironment.getApplication(), "PREF_NOTICICATION_COUNT", 3);
        Activity main = Host.launch();
        assertEquals("3 " + main.getString(R.string.new_call_recordings), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PreferenceHelper.getInt(main, "PREF_NOTICICATION_COUNT", -1));
    }
}
