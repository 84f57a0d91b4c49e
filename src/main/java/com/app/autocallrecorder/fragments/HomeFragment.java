/*
 * Hosts the main screen's swipeable tabs: onCreate builds a list of TabItem entries, onViewCreated
 * attaches a pager adapter that turns those entries into child fragments, and a sliding tab strip
 * follows the pager. The tab set depends on AppUtils.shouldShowBackupTab: when it is true there
 * are three tabs (recordings, settings, backup), otherwise four with a location tab third. Page
 * fragments are found again by the tag FragmentPagerAdapter gives them, so the activity can
 * forward back presses, settings refreshes and paging toggles to the page on screen. The tab list
 * must be built in onCreate before onViewCreated sets the adapter, because the adapter reads it
 * for count, titles and pages.
 */
package com.app.autocallrecorder.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder.views.CustomViewPager;
import com.app.autocallrecorder.views.slidingtabs.SlidingTabLayout;
import com.app.autocallrecorder_pro.R;
import com.cydanix.backup.AllBackupFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Shared by the adapter and the colorizer; the order of entries fixes the page index of each
     * tab.
     */
    private List<TabItem> tabs = new ArrayList<>();
    public CustomViewPager viewPager;
    private SlidingTabLayout tabLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        boolean showBackUpTab = AppUtils.shouldShowBackupTab(getActivity());
        // Emptied first so the list holds only the entries built below.
        tabs.clear();
        tabs.add(new TabItem(getString(R.string.recording), Color.WHITE, Color.TRANSPARENT, showBackUpTab));
        tabs.add(new TabItem(getString(R.string.settings), Color.WHITE, Color.TRANSPARENT, showBackUpTab));
        // The location tab is added only when the backup flag is off, which moves the backup tab
        // from index 2 to index 3.
        if (!showBackUpTab) {
            tabs.add(new TabItem(getString(R.string.location), Color.WHITE, Color.TRANSPARENT, showBackUpTab));
        }
        tabs.add(new TabItem(getString(R.string.contacts_backup), Color.WHITE, Color.TRANSPARENT, showBackUpTab));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (CustomViewPager) view.findViewById(R.id.activity_home_vw_fragments);
        // Uses the child fragment manager, so page fragments are registered there and
        // getPageFragment must search that same manager.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.activity_home_lyt_sliding_tabs);
        tabLayout.setViewPager(viewPager);
        // With at most four tabs, a limit of four keeps every created page attached, so lookups by
        // tag keep finding pages the user has swiped away from.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Each tab's indicator colour comes from its TabItem, indexed by page position.
                return tabs.get(position).getIndicatorColor();
            }

        });
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reapplies the language stored as a preference index, defaulting to 0, on every
                // page switch.
                MainActivity.setAppLanguage(getContext(), PreferenceHelper.getInt(getContext(), "PREF_LANGUAGE_POSTION", 0));
                // Index 3 exists only in the four-tab layout; the backup page there gets a click
                // callback that hands navigation back to MainActivity.
                if (position == 3) {
                    Fragment currentPage = getPageFragment(viewPager, 3);
                    if (currentPage instanceof AllBackupFragment) {
                        AllBackupFragment backupFragment = (AllBackupFragment) currentPage;
                        backupFragment.setBackUpViewClick(new AllBackupFragment.BackUpViewClick() {
                            @Override
                            public void onViewClick(View v) {
                                MainActivity activity = (MainActivity) getActivity();
                                activity.onNavigationHandled();
                            }
                        });
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    /**
     * Returns whatever the backup page reports when it is the visible page at index 3; on any
     * other page, or if that page isn't found, returns true.
     */
    public boolean onBackPressed() {
        if (viewPager != null && viewPager.getCurrentItem() == 3) {
            Fragment currentPage = getPageFragment(viewPager, 3);
            if (currentPage instanceof AllBackupFragment) {
                AllBackupFragment backupFragment = (AllBackupFragment) currentPage;
                return backupFragment.onBackPressed();
            }
        }

        return true;
    }

    /**
     * Refreshes the settings page only if it is the page currently shown; the result is true in
     * every case.
     */
    public boolean notifySettingsFragment() {
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            Fragment currentPage = getPageFragment(viewPager, 1);
            if (currentPage instanceof SettingsFragment) {
                SettingsFragment settingsFragment = (SettingsFragment) currentPage;
                if (settingsFragment != null) {
                    settingsFragment.refreshSettings();
                }
            }
        }

        return true;
    }

    /**
     * Does nothing until onViewCreated has set the pager.
     */
    public void setPagingEnabled(boolean enableScroll) {
        if (viewPager != null) {
            viewPager.setPagingEnabled(enableScroll);
        }
    }

    /**
     * Returns null when the adapter hasn't created the page at that position yet.
     */
    public Fragment getPageFragment(ViewPager vp, int position) {
        String tag = buildPageTag(vp.getId(), position);
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    // Tag under which FragmentPagerAdapter adds its page fragments
    private static String buildPageTag(int parentId, int index) {
        return "android:switcher:" + parentId + ":" + index;
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment type comes from the position passed in, not from which TabItem sits at
            // that index.
            return tabs.get(position).createFragment(position);
        }

        @Override
        public int getCount() {
            // Three or four, depending on the backup flag read in onCreate.
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

    }

    static class TabItem {

        private final CharSequence mTitle;
        /**
         * Colour handed to the tab colorizer for the tab's selection indicator.
         */
        private final int indicatorColor;

        private final int dividerColor;

        /**
         * Copy of the flag from onCreate; decides whether position 2 becomes the backup page or
         * the location page.
         */
        boolean useBackupFragment = false;

        TabItem(CharSequence title, int indicatorColor, int dividerColor, boolean showBackUpTab) {
            mTitle = title;
            this.indicatorColor = indicatorColor;
            this.dividerColor = dividerColor;
            this.useBackupFragment = showBackUpTab;
        }

        /**
         * Maps position to page: 0 recordings, 1 settings, 2 backup or location by the flag,
         * anything higher the backup page. With the flag on, three tabs give recordings, settings,
         * backup; with it off, four tabs give recordings, settings, location, backup.
         */
        Fragment createFragment(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = RecordedFragment.newInstance();
            } else if (position == 1) {
                fragment = SettingsFragment.newInstance();
            } else if (position == 2) {
                if (useBackupFragment) {
                    fragment = AllBackupFragment.newInstance();
                    return fragment;
                } else {
                    fragment = LocationFragment.newInstance();
                }

            } else {
                fragment = AllBackupFragment.newInstance();
            }
            return fragment;
        }

        CharSequence getTitle() {
            return mTitle;
        }

        int getIndicatorColor() {
            return indicatorColor;
        }
    }
}
