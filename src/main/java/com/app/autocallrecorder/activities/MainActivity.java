/*
 * Runs the home screen: it applies the saved language before inflating, puts a HomeFragment in the
 * content container, and routes drawer taps, overflow menu items and prompts to pages of that
 * fragment's ViewPager by index. A drawer tap only stores its view id in pendingDrawerItemId, and
 * the action runs later from onDrawerClosed. The static stoppedInBackground flag is set in onStop
 * and cleared in onCreate, in onRestart and by PasswordPageActivity, and it decides whether a
 * restart opens the PIN screen. checkRecordCallsSetting starts a chain of prompts (record-calls
 * dialog, then rate prompt, then password prompt), each started when the one before is dismissed,
 * with counters in preferences spacing them out.
 */
package com.app.autocallrecorder.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.app.autocallrecorder.fragments.HomeFragment;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.LanguageList;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder.utils.ShareHelper;
import com.app.autocallrecorder_pro.R;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read by enableSelection and disableSelection, which null-check it because they may be called
     * before onCreate has assigned it.
     */
    DrawerLayout drawerLayout;
    /**
     * Makes checkRecordCallsSetting run its prompt chain at most once per activity instance;
     * onCreate sets it back to false.
     */
    private boolean recordCallsPromptShown = false;

    /**
     * Static, so it outlives this instance and is shared with PasswordPageActivity. It is true
     * after any onStop, so onRestart can tell that the activity came back from being stopped.
     */
    public static boolean stoppedInBackground = false;
    /**
     * View id of the drawer entry last tapped. 0 means none, and 0 matches none of the resource
     * ids tested in handleDrawerItemSelected.
     */
    int pendingDrawerItemId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so that every string
        // inflated below already comes from the chosen language.
        int savedPosition = PreferenceHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0);
        setAppLanguage(this, savedPosition);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(getResources().getString(com.cydanix.backup.R.string.app_name));


        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "New Dialog Design", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });

        recordCallsPromptShown = false;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        // The drawer item click is handled once the drawer has finished closing
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Runs on every close, including a swipe or back press with no tap; in that case
                // pendingDrawerItemId is still 0 and nothing happens.
                handleDrawerItemSelected(pendingDrawerItemId);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Brings the toolbar's drawer icon in line with the drawer's current open or closed state.
        drawerToggle.syncState();


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        boolean isPasswordRecoveryEnable = PreferenceHelper.getBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", false);
        // With recovery already set up, the drawer entry gets the "change" label instead of its
        // default text, and it still opens SetPassRecoveryActivity.
        if (isPasswordRecoveryEnable) {
            TextView tvPasswordRecovery = (TextView) navigationView.findViewById(R.id.tv_password_recovery);
            tvPasswordRecovery.setText(getString(R.string.change_password_recovery));
        }


        // A new HomeFragment is placed on every onCreate. The other methods find it again by the
        // container id sample_content_fragment and cast it to HomeFragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sample_content_fragment, new HomeFragment());
        transaction.commit();
        // onCreate is followed by onStart and not onRestart, so a true value left over from an
        // earlier instance is cleared here and does not ask for the PIN on a fresh start.
        MainActivity.stoppedInBackground = false;

        boolean hideLocation = AppUtils.shouldHideLocationItem(this);
        if (hideLocation) {
            navigationView.findViewById(R.id.tv_location).setVisibility(View.GONE);
        }

        // Only checks whether the other package is installed; the dialog lets the user open its
        // settings page or close this activity.
        if (isAdsVersionInstalled()) {
            showUpgradeDialog(this);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        int notificationCount = PreferenceHelper.getInt(getApplicationContext(), "PREF_NOTICICATION_COUNT", 0);
        // The count is reported once and then reset to 0, so the toast does not repeat on the next
        // resume. For example, a stored 3 shows "3 " followed by the new_call_recordings string.
        if (notificationCount > 0) {
            Toast.makeText(getApplicationContext(), notificationCount + " " + getString(R.string.new_call_recordings), Toast.LENGTH_SHORT).show();
        }
        PreferenceHelper.putInt(this, "PREF_NOTICICATION_COUNT", 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Going back to this screen from any activity it launched also passes through onStop. The
        // PIN screen therefore opens then as well, unless that activity cleared the flag first, as
        // PasswordPageActivity does after a correct PIN.
        if (MainActivity.stoppedInBackground) {
            boolean isPasswordEnable = PreferenceHelper.getBoolean(this, "PREF_SHOW_PASSWORD", false);
            if (isPasswordEnable) {
                startActivity(new Intent(this, PasswordPageActivity.class));
            }
        }
        // Cleared in every case, so the check applies once per stop and restart.
        MainActivity.stoppedInBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainActivity.stoppedInBackground = true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first. Otherwise HomeFragment gets the first chance, and a
        // true return, or no fragment at all, leads to the exit dialog.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
            if (fragment == null || fragment.onBackPressed()) {
                showExitDialog(MainActivity.this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.cydanix.backup.R.menu.main, menu);
        menu.findItem(R.id.action_remove_ads);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Starts as handled. Only ids matched by no branch fall through to the superclass result.
        boolean handled = true;

        if (id == R.id.action_settings) {
            // The settings item opens the language picker; in handleDrawerItemSelected the same id
            // selects page 1.
            showLanguageDialog();
        } else if (id == R.id.action_rate) {
            ShareHelper.rateApp(this, R.drawable.icon_100);
            onNavigationHandled();
        } else if (id == R.id.action_share) {
            ShareHelper.shareApp(this);
            onNavigationHandled();
        } else if (id == R.id.action_feedback) {
            ShareHelper.sendFeedback(this);
            onNavigationHandled();
        } else if (id == R.id.action_more_app) {
            ShareHelper.showMoreApps(this);
            onNavigationHandled();
        } else if (id == R.id.action_remove_ads) {
            ShareHelper.removeAds(this);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    /**
     * page is an index into HomeFragment's ViewPager. The call does nothing if the fragment is
     * absent or its pager is still null.
     */
    public void selectPage(int page) {
        HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        if (fragment != null) {
            if (fragment.viewPager != null) {
                fragment.viewPager.setCurrentItem(page);
            }
        }
    }

    private void handleDrawerItemSelected(int id) {
        // Cleared before acting, so a later close without a new tap cannot run the same action
        // again.
        pendingDrawerItemId = 0;
        if (id == R.id.tv_camara) {
            selectPage(3);
            onNavigationHandled();
        } else if (id == R.id.tv_location) {
            selectPage(2);
            onNavigationHandled();
        } else if (id == R.id.tv_slideshow) {
            selectPage(0);
            onNavigationHandled();
        } else if (id == R.id.tv_manage || id == R.id.action_settings) {
            selectPage(1);
            onNavigationHandled();
        } else if (id == R.id.iv_banner) {
        } else if (id == R.id.tv_password_recovery) {
            startActivity(new Intent(this, SetPassRecoveryActivity.class));
            onNavigationHandled();
        }
    }

    @Override
    public void onClick(View view) {
        // Only records the id and closes the drawer. The matching action runs from onDrawerClosed,
        // so the new page or activity appears after the close animation.
        pendingDrawerItemId = view.getId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    public void onNavigationHandled() {
    }

    /**
     * Both buttons cancel the dialog. "MORE APPS" then opens the more-apps page and keeps the
     * activity open, while "EXIT" finishes it.
     */
    private void showExitDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(com.cydanix.backup.R.string.app_name));
        alertDialogBuilder.setIcon(R.drawable.icon_50);
        alertDialogBuilder
                .setMessage("Want to exit from app?")
                .setPositiveButton("MORE APPS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        ShareHelper.showMoreApps(MainActivity.this);
                    }
                })
                .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        MainActivity.this.finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Pager paging is disabled and the drawer is locked closed together while a selection runs.
     * Both steps are null-guarded in case the fragment or drawer is not there yet.
     */
    public void enableSelection() {
        HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        if (fragment != null) {
            fragment.setPagingEnabled(false);
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * The counterpart of enableSelection: paging is on again and the drawer is unlocked.
     */
    public void disableSelection() {
        HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        if (fragment != null) {
            fragment.setPagingEnabled(true);
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void checkRecordCallsSetting() {
        // The flag is set before anything is shown, so a second call on the same instance does
        // nothing, even while the first dialog is still on screen.
        if (!recordCallsPromptShown) {
            recordCallsPromptShown = true;
            // Recording defaults to on, so the enable dialog appears only when recording was
            // switched off and the user has not ticked "don't show again".
            Boolean enable = PreferenceHelper.getBoolean(this, "PREF_RECORD_CALLS", true);
            Boolean dontShow = PreferenceHelper.getBoolean(this, "PREF_RECORD_CALLS_DONT", false);
            if (enable || dontShow) {
                // Without the dialog, the chain goes straight on to the rate prompt.
                showRateUsPrompt(this);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.doalog_msg_call_record_disable);
                builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Enabling stores the preference, moves the pager to page 1 and asks
                        // HomeFragment to refresh its settings fragment so it shows the new value.
                        PreferenceHelper.putBoolean(MainActivity.this, "PREF_RECORD_CALLS", true);
                        selectPage(1);
                        HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
                        if (fragment != null) {
                            fragment.notifySettingsFragment();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);

                // The checkbox writes its preference on every toggle, so the choice is kept
                // whichever button is pressed or even if the dialog is just dismissed.
                View view = getLayoutInflater().inflate(R.layout.view_dont_show_check_box, null);
                CheckBox ckDontShowAgain = (CheckBox) view.findViewById(R.id.cv_dont_shoe_again);
                ckDontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PreferenceHelper.putBoolean(MainActivity.this, "PREF_RECORD_CALLS_DONT", isChecked);
                    }
                });
                builder.setView(view);

                AlertDialog dialog = builder.create();
                // Dismissal follows either button and also a back press, so the rate prompt comes
                // next in all three cases.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showRateUsPrompt(MainActivity.this);
                    }
                });
                dialog.show();
            }
        }
    }


    public void showRateUsPrompt(Context context) {
        // Each call adds 1 to a stored counter, and the dialog appears only when the counter
        // reaches 7, which resets it to 0. For example, a stored 6 becomes 7, the dialog shows and
        // 0 is saved; a stored 2 becomes 3 and the chain goes straight to the password prompt.
        int rateUs = PreferenceHelper.getInt(this, "PREF_RATE_US_COUNT", 0);
        rateUs++;
        PreferenceHelper.putInt(this, "PREF_RATE_US_COUNT", rateUs);
        if (rateUs >= 7) {
            String title = context.getString(com.cydanix.backup.R.string.app_name);
            PreferenceHelper.putInt(this, "PREF_RATE_US_COUNT", 0);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(context.getString(R.string.rate) + " " + title);
            alertDialogBuilder.setPositiveButton(context.getString(R.string.rate) + " " + context.getString(R.string.now), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Standard AlertDialog buttons dismiss the dialog after the click, so the
                    // dismiss listener below still runs after rating.
                    ShareHelper.rateApp(MainActivity.this, R.drawable.icon_100);
                }
            });
            alertDialogBuilder.setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.setIcon(R.drawable.icon_50);
            String msg = context.getString(R.string.rate_msg_1) + " " + title + ", " + context.getString(R.string.rate_msg_2);
            alertDialogBuilder.setMessage(msg);
            AlertDialog alertDialog = alertDialogBuilder.create();
            // The password prompt runs after this dialog closes in any way, which keeps the
            // prompts from stacking.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showPasswordSetupPrompt(MainActivity.this);
                }
            });
            alertDialog.show();
        } else {
            showPasswordSetupPrompt(MainActivity.this);
        }
    }


    public void showPasswordSetupPrompt(Context context) {
        // Does nothing once a password is enabled. Otherwise a second counter, reset on reaching
        // 10, shows the prompt on every tenth call; for example, a stored 9 becomes 10 and the
        // dialog shows.
        boolean isPasswordEnable = PreferenceHelper.getBoolean(context, "PREF_SHOW_PASSWORD", false);
        if (!isPasswordEnable) {
            int passwordCount = PreferenceHelper.getInt(this, "PREF_PASSWORD_COUNT", 0);
            passwordCount++;
            PreferenceHelper.putInt(this, "PREF_PASSWORD_COUNT", passwordCount);
            if (passwordCount >= 10) {
                String title = context.getString(R.string.enable_password);
                PreferenceHelper.putInt(this, "PREF_PASSWORD_COUNT", 0);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setPositiveButton(context.getString(R.string.enable) + " " + context.getString(R.string.now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Moves the pager to page 1 before opening ChangePasswordActivity, so that
                        // page is showing when the user comes back.
                        selectPage(1);
                        startActivity(new Intent(MainActivity.this, ChangePasswordActivity.class));
                    }
                });
                alertDialogBuilder.setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.setIcon(R.drawable.icon_50);
                alertDialogBuilder.setMessage(context.getString(R.string.password_enable_msg));
                // Last step of the chain, so no dismiss listener is attached.
                alertDialogBuilder.show();
            }
        }
    }


    private void showLanguageDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);

        // The stored position is passed to the adapter only to draw that row in bold.
        int selectedLanguagePosition = PreferenceHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0);
        build.setAdapter(new LanguageAdapter(this, selectedLanguagePosition),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        // The dialog hands over the list position, which is stored as is and
                        // applied at once. AppUtils.onLanguageChanged then handles whatever the
                        // change needs beyond the Resources update.
                        PreferenceHelper.putInt(MainActivity.this, "PREF_LANGUAGE_POSTION", position);
                        setAppLanguage(MainActivity.this, position);
                        AppUtils.onLanguageChanged(MainActivity.this);
                    }
                });
        View titleViewLayout = LayoutInflater.from(this).inflate(R.layout.view_list_title, null);
        TextView tvDialogTitle = (TextView) titleViewLayout.findViewById(R.id.tv_title);
        tvDialogTitle.setText(getResources().getString(R.string.select_language));
        build.setCustomTitle(titleViewLayout);
        AlertDialog languageDialog = build.create();
        languageDialog.show();
    }

    // Position 0 follows the device language
    public static void setAppLanguage(Context context, int position) {
        // Static so that PasswordPageActivity can apply the same choice. Any other position
        // indexes LanguageList.LANGUAGES directly, so it must be below that array's length. The
        // Configuration returned by getConfiguration is changed in place and then pushed back with
        // updateConfiguration, which affects this context's Resources.
        final Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = new Locale(position == 0 ? Locale.getDefault().getLanguage() : (LanguageList.LANGUAGES[position]).LANGUAGE_CODE);
        resources.updateConfiguration(conf, dm);
    }

    /**
     * One row per LanguageList.LANGUAGES entry. Row position equals array index, which is the
     * value setAppLanguage expects.
     */
    private static class LanguageAdapter extends BaseAdapter {
        private int selectedPosition;
        private Context context;

        public LanguageAdapter(Context context, int selectedPosition) {
            this.selectedPosition = selectedPosition;
            this.context = context;
        }

        @Override
        public int getCount() {
            return LanguageList.LANGUAGES.length;
        }

        public String getLanguageName(int i) {
            return (LanguageList.LANGUAGES[i]).LANGUAGE;
        }

        @Override
        public Object getItem(int i) {
            return getLanguageName(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Views are reused when given. simple_list_item_1 has a TextView as its root, so
                // the cast below holds.
                view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView tv = (TextView) view;
            tv.setText((getLanguageName(i)));
            // The style is reset to normal first because a reused view may still be bold from the
            // row it showed before.
            tv.setTypeface(null, Typeface.NORMAL);
            // A selectedPosition of -1 or lower leaves every row normal.
            if (selectedPosition > -1 && i == selectedPosition) {
                tv.setTypeface(null, Typeface.BOLD);
            }
            return view;
        }
    }

    /**
     * "Yes" opens the system app-details page of the other package, from which the user can
     * uninstall it. "No" closes this activity.
     */
    private void showUpgradeDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(com.cydanix.backup.R.string.app_name));
        alertDialogBuilder.setIcon(R.drawable.icon_50);
        // set dialog message
        alertDialogBuilder
                .setMessage("To get the better app performance, Kindly Un-Install the Ads Version of Auto Call Recorder, All your old call records will be automatically imported to PRO version.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "com.app.autocallrecorder", null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        MainActivity.this.finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    // Checks whether the ads version of the app is still installed
    private boolean isAdsVersionInstalled() {
        PackageManager pm = getPackageManager();
        boolean isAppInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, so
            // reaching the next line means it is present.
            pm.getPackageInfo("com.app.autocallrecorder", PackageManager.GET_ACTIVITIES);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
        }
        return isAppInstalled;

    }

}
