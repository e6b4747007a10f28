/*
 * Lists the audio library with a live search box and previews a tapped item through one
 * MediaPlayer that the fragment owns. Each keystroke rebuilds AudioLibrary.audioItems from
 * AudioLibrary.mirrorItems and refreshes the adapter, so the positions that reach onItemClick
 * index that filtered list. The player is created in init, stopped and reset before each new
 * preview and in onStop, and released in onDestroyView. After release, the null checks make
 * stopPlayback and playPreview do nothing.
 */
package com.gallanex.custom;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennero.voicechanger.ResultActivity;
import com.gallanex.adapter.AudioAdapter;
import com.gallanex.activity.MainActivity;
import com.gallanex.model.AudioItem2;
import com.gallanex.util.AppUtils;
import com.gallanex.util.AudioLibrary;
import com.gallanex.util.Logger;
import com.gallanex.util.PathConstants;
import com.voiceeffect.changevoice.voiceconverter.R;

import java.util.ArrayList;

/**
 * Searchable audio list. onItemClick previews an item through the shared player, and onPlay opens
 * ResultActivity for a path.
 */
public class AudioListFragment extends BaseFragment implements AudioAdapter.AudioListener {
    private RecyclerView recyclerView;
    private AudioAdapter adapter;

    private EditText searchBox;

    private int selectedIndex;
    private AudioItem2 selectedItem;
    private MediaPlayer player;
    private FragmentManager.OnBackStackChangedListener backStackListener;

    public static AudioListFragment newInstance() {
        return new AudioListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_studio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        // One player serves every preview; playPreview resets and reuses it rather than creating
        // one per click.
        player = new MediaPlayer();

        searchBox = findViewById(R.id.edtSearch);

        recyclerView = findViewById(R.id.listAvaiableAudio);
        // The fragment registers itself as the AudioListener, so taps arrive in onItemClick and
        // play requests arrive in onPlay.
        adapter = new AudioAdapter(requireContext());
        adapter.setListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        setupSearch();

        // The listener is kept in backStackListener so onDestroyView can remove the same instance.
        // When the back stack empties and the main fragment is a HomeFragment, the list is
        // redrawn; the getActivity check skips this once the fragment is detached.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(
                backStackListener = new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        if (getActivity() != null) {
                            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                Fragment fragmentBack = getMainFragment();
                                Logger.logDebug("onBACKKKKKKKKKKKKKKK " + (fragmentBack instanceof HomeFragment));
                                if (fragmentBack != null) {
                                    if (fragmentBack instanceof HomeFragment) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // init adds both again when the view is created anew.
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        player.release();
        player = null;
        super.onDestroyView();
    }

    private void setupSearch() {
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterList(searchBox.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Keeps titles that contain the query, ignoring case, e.g. "rec" keeps "My Recording" and
     * drops "Song". An empty query matches every title, because contains of an empty string is
     * true, so clearing the box restores the full list. mirrorItems stays the unfiltered source
     * and only audioItems is replaced.
     */
    private void filterList(String text) {
        ArrayList<AudioItem2> matches = new ArrayList<>();
        for (AudioItem2 item : AudioLibrary.mirrorItems) {
            if (item.title.toLowerCase().contains(text.toLowerCase())) {
                matches.add(item);
            }
        }
        AudioLibrary.audioItems = matches;
        adapter.notifyDataSetChanged();
        // Jumps to the top so the first match is visible after the list shrinks.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onItemClick(int pos) {
        // pos is read from the list that filterList last set. An item without a path is recorded
        // as selected but not played.
        if (AudioLibrary.audioItems != null) {
            selectedIndex = pos;
            selectedItem = AudioLibrary.audioItems.get(pos);
            if ((selectedItem.path) != null) {
                playPreview(selectedItem.path);
            }
        }
    }

    @Override
    public void onPlay(String path) {
        ((MainActivity)getActivity()).showInterstitialAd(false);
        AppUtils.hideKeyboard(getActivity());
        stopPlayback();
        ResultActivity fragment = ResultActivity.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(PathConstants.KEY_PATH_FILE_CHANGE_VOICE, path);
        fragment.setArguments(bundle);
        addMainFragment(fragment);
    }



    /**
     * stopPlayback first returns the player to the idle state, which MediaPlayer needs before
     * setDataSource will take a new path. prepare is synchronous and blocks until the file is
     * ready. Any failure, such as an unreadable path, is printed and nothing plays.
     */
    private void playPreview(String path) {
        Logger.logDebug("PLAYAVAIABLEEEEEEE " + path);
        stopPlayback();
        try {
            if (player != null) {
                player.setDataSource(path);
                player.prepare();
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayback();
    }

    /**
     * stop followed by reset leaves the player idle for the next setDataSource. HomeFragment also
     * calls this when switching to the record tab.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.reset();
        }
    }

    public AudioAdapter getAdapter() {
        return adapter;
    }
}
