/*
 * Runs the main screen, which holds a three-tab ViewPager whose tab icons and title follow the
 * selected tab. It also holds a navigation drawer with rate, feedback and about entries, and three
 * slots that promote other apps. On resume, while online and with nothing loaded yet, LoadAppsTask
 * downloads one JSON object per line, sorts the results by priority and fills the slots. Tapping a
 * slot opens the app whose id sits at that index. Switching to the record tab stops audio in the
 * saved and folder pages, which are found through getPageFragment.
 */
package com.gallanex.custom;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gallanex.BuildConfig;
import com.gallanex.adapter.MainPagerAdapter;
import com.gallanex.activity.MainActivity;
import com.gallanex.model.AppItem;
import com.gallanex.util.AppUtils;
import com.gallanex.util.PathConstants;
import com.voiceeffect.changevoice.voiceconverter.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    private TextView titleView;

    private DrawerLayout drawerLayout;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;

    private ArrayList<AppItem> appList;
    private AppCompatImageView appIcon1, appIcon2, appIcon3;
    private TextView appName1, appName2, appName3;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void init() {
        titleView = findViewById(R.id.tvTitleHome);

        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per pager page, so the loop below expects at least
        // three pages and gives each tab the item_tab custom view.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.item_tab);
            }
            // Tab 0 starts with its pressed icon and the others with their normal icon; selectTab
            // keeps this pairing in step afterwards.
            if (i == 0) {
                tab.setIcon(MainPagerAdapter.TAB_PRESSED_ICONS[i]);
            } else {
                tab.setIcon(MainPagerAdapter.TAB_ICONS[i]);
            }
        }

        drawerLayout = getView().findViewById(R.id.drawer_layout);
        findViewById(R.id.ivStar).setOnClickListener(this);
        findViewById(R.id.ivNavi).setOnClickListener(this);
        findViewById(R.id.viewTryMoreApp).setOnClickListener(this);
        findViewById(R.id.viewRate).setOnClickListener(this);
        findViewById(R.id.viewFeedback).setOnClickListener(this);
        findViewById(R.id.viewInfo).setOnClickListener(this);
        // When this changes the selection, the listener registered above runs selectTab, which
        // sets the icons and the record tab's title.
        tabLayout.getTabAt(MainPagerAdapter.TAB_RECORD).select();

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Hides any open keyboard once the drawer has fully opened.
                AppUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Starts empty. onResume treats an empty list as the signal to fetch, and onClick and
        // bindAppItem check its size before indexing.
        appList = new ArrayList<>();

        bindAppViews();
        onLayoutReady(getView());
    }

    /**
     * Slot views 1 to 3 pair with appList indexes 0 to 2 in both bindAppItem and onClick.
     */
    private void bindAppViews() {
        findViewById(R.id.viewApp1).setOnClickListener(this);
        findViewById(R.id.viewApp2).setOnClickListener(this);
        findViewById(R.id.viewApp3).setOnClickListener(this);

        appIcon1 = findViewById(R.id.ivApp1);
        appIcon2 = findViewById(R.id.ivApp2);
        appIcon3 = findViewById(R.id.ivApp3);

        appName1 = findViewById(R.id.tvApp1);
        appName2 = findViewById(R.id.tvApp2);
        appName3 = findViewById(R.id.tvApp3);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches only while online and with nothing loaded, so returning to the screen after a
        // successful load does not fetch again. A failed or empty fetch leaves appList empty, and
        // a later resume retries.
        if (AppUtils.isOnline(requireActivity())) {
            if (appList.size() == 0) {
                new LoadAppsTask().execute();
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivStar:
                ((MainActivity)getActivity()).showInterstitialAd(true);
                break;

            case R.id.ivNavi:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                break;

            case R.id.viewTryMoreApp:
                requireActivity().getSupportFragmentManager();
                break;

            case R.id.viewRate:
                AppUtils.rateApp(requireContext(), requireActivity().getPackageName());
                break;

            case R.id.viewFeedback:
                AppUtils.sendFeedback(requireActivity(), getResources().getString(R.string.app_name), getResources().getString(R.string.bsoft_email));
                break;

            case R.id.viewInfo:
                showAboutDialog();
                break;

            // Each slot opens the app at the same index of the sorted list. The size checks ignore
            // taps on unfilled slots, e.g. with two items loaded the third slot does nothing.
            case R.id.viewApp1:
                if (appList.size() > 0) {
                    AppUtils.openApp(requireActivity(), appList.get(0).getId());
                }
                break;

            case R.id.viewApp2:
                if (appList.size() > 1) {
                    AppUtils.openApp(requireActivity(), appList.get(1).getId());
                }
                break;

            case R.id.viewApp3:
                if (appList.size() > 2) {
                    AppUtils.openApp(requireActivity(), appList.get(2).getId());
                }
                break;

            default:
                break;
        }
    }

    private void showAboutDialog() {
        // The title is the app name, and the message is the localized version label followed by
        // BuildConfig.VERSION_NAME.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.version) + ": " + BuildConfig.VERSION_NAME)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Gives the pressed icon to the tab at pos and the normal icon to the others. For example, pos
     * 1 gives tab 1 TAB_PRESSED_ICONS[1] and gives tabs 0 and 2 their TAB_ICONS entries. It then
     * sets the title for that tab. The record tab also stops playback in the saved and folder
     * pages, if those pages exist and have the expected types.
     */
    private void selectTab(int pos) {
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                if (pos == i) {
                    tab.setIcon(MainPagerAdapter.TAB_PRESSED_ICONS[i]);
                } else {
                    tab.setIcon(MainPagerAdapter.TAB_ICONS[i]);
                }
            }
        }

        switch (pos) {
            case MainPagerAdapter.TAB_SAVED:
                titleView.setText(getString(R.string.save_audio));
                break;
            case MainPagerAdapter.TAB_RECORD:
                titleView.setText(getString(R.string.voice_changer));
                Fragment savedPage = getPageFragment(MainPagerAdapter.TAB_SAVED);
                if (savedPage != null) {
                    if (savedPage instanceof SaveAudioFragment) {
                        ((SaveAudioFragment) savedPage).stopAudio();
                    }
                }

                Fragment openPage = getPageFragment(MainPagerAdapter.TAB_FOLDER);
                if (openPage != null) {
                    if (openPage instanceof AudioListFragment) {
                        ((AudioListFragment) openPage).stopPlayback();
                    }
                }
                break;

            case MainPagerAdapter.TAB_FOLDER:
                titleView.setText(getString(R.string.open_audio));
                break;

            default:
                break;
        }

        AppUtils.hideKeyboard(requireActivity());
    }

    /**
     * Finds a page by a tag of the form "android:switcher:<pager view id>:<position>", which is
     * how FragmentPagerAdapter tags the pages it adds. Returns null when no fragment has that tag,
     * such as a page not yet created.
     */
    public Fragment getPageFragment(int position){
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    /**
     * An inner class so that onPostExecute can write this fragment's appList and slot views.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        // Filled off the main thread and handed to appList in onPostExecute.
        private final ArrayList<AppItem> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(PathConstants.UPDATE_URL);

                // Read all the text returned by the server
                URLConnection urlConnection = url.openConnection();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                    String str;
                    while ((str = in.readLine()) != null) {
                        // str is one line of text read from the http server
                        try {
                            JSONObject obj = new JSONObject(str);
                            AppItem item = new AppItem();
                            item.setPrio(obj.getInt("prio"));
                            item.setTitle(obj.getString("title"));
                            item.setId(obj.getString("id"));
                            item.setIconUrl(obj.getString("icon_url"));
                            loaded.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A task started by an earlier resume may have filled the list already.
            if (appList.isEmpty()) {
                appList.addAll(loaded);
            }

            // Sorts by prio, highest first: the comparator returns 1 when a1 has the lower prio,
            // which places a1 after a2. Example: prios 2, 9, 5 become 9, 5, 2. Equal prios compare
            // as 0, and Collections.sort is stable, so they keep their order from the response.
            Collections.sort(appList, (a1, a2) -> {
                if (a1.getPrio() < a2.getPrio()) {
                    return 1;
                } else {
                    return a1.getPrio() > a2.getPrio() ? -1 : 0;
                }
            });

            // Only the first three items after sorting are shown.
            bindAppItem(appIcon1, appName1, 0);
            bindAppItem(appIcon2, appName2, 1);
            bindAppItem(appIcon3, appName3, 2);
        }
    }

    /**
     * Does nothing when fewer than i+1 items are loaded, which leaves that slot's layout defaults
     * in place. The icon loads through Glide only while the fragment has an activity; the title is
     * set either way.
     */
    private void bindAppItem(AppCompatImageView app, TextView name, int i) {
        if(appList.size() > i) {
            AppItem item = appList.get(i);
            if (getActivity() != null) {
                Glide.with(getActivity()).load(item.getIconUrl()).into(app);
            }
            name.setText(item.getTitle());
        }
    }

    private void onLayoutReady(View view) {
    }
}
