/*
 * Shows the ranking screen from four ScoreInfo lists in a RankingData, chosen by a mode (1 or 2)
 * and a sort key (1 for length, 2 for kills). initViews first shows RankManager's stored rankInfo,
 * then posts a RANK_LIST request. The reply goes through a RankForwarder to DataCallback, which
 * replaces scoreData and refreshes the list. Tab clicks change mode or sortKey and restyle the
 * tabs; refreshList then copies the chosen list into scores, which ScoreAdapter reads. The back
 * button goes through HomeActivity, so the context must be one.
 */
package com.alvotia.reptilecombat.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.display.ScreenMetrics;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.RankingHandler;
import app.net.handler.RankingHandler.RankingData;
import app.userdata.RankForwarder;
import app.userdata.RankManager;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.module.net.entity.ScoreInfo;
import com.alvotia.reptilecombat.widget.HeadIconView;

import java.util.ArrayList;
import java.util.HashMap;

public class RankView extends LinearLayout implements View.OnClickListener {
    public Context context;
    public TextView lengthTab;
    public TextView killedTab;
    public ListView listView;
    public ScoreAdapter scoreAdapter;
    public ImageView backButton;
    /**
     * refreshList reads mode 2 as the challenge lists and any other value as the normal lists. The
     * starting values show mode 2 sorted by length.
     */
    public int mode = 2;
    /**
     * initViews replaces this object with RankManager's rankInfo before its first use.
     */
    public RankingData scoreData = new RankingData();
    public int sortKey = 1;
    /**
     * Holds references copied from the chosen scoreData list, not that list itself, so clearing
     * scores never changes scoreData.
     */
    public ArrayList<ScoreInfo> scores = new ArrayList<>();
    public TextView sortLabel;
    public LinearLayout modeTwoButton;
    public LinearLayout modeOneButton;
    public ImageView modeTwoIcon;
    public ImageView modeOneIcon;

    public RankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public RankView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_rank, this);
        lengthTab = findViewById(R.id.tab_length);
        killedTab = findViewById(R.id.tab_killed);
        listView = findViewById(R.id.score_list);
        backButton = findViewById(R.id.back_button);
        sortLabel = findViewById(R.id.tab_sort_label);
        modeTwoButton = findViewById(R.id.tab_mode_two);
        modeOneButton = findViewById(R.id.tab_mode_one);
        modeTwoIcon = findViewById(R.id.icon_mode_two);
        modeOneIcon = findViewById(R.id.icon_mode_one);     

        backButton.setOnClickListener(this);
        lengthTab.setOnClickListener(this);
        killedTab.setOnClickListener(this);
        modeTwoButton.setOnClickListener(this);
        modeOneButton.setOnClickListener(this);
          
        scoreAdapter = new ScoreAdapter();
        listView.setAdapter(scoreAdapter);

        // Showing the stored ranking first gives the list content while the request runs.
        // refreshList reads this data until DataCallback replaces it.
        scoreData = RankManager.getInstance().rankInfo;
        refreshList();

        RankManager manager = RankManager.getInstance();
        RankingHandler.RankingCallback callback = new DataCallback();
        // RankForwarder wraps the manager together with this view's callback. The request sends an
        // empty parameter map.
        RankingHandler handler = new RankingHandler(new RankForwarder(manager, callback));
        HashMap<String, String> params = new HashMap<String, String>();
        NetworkClient.post(ApiConfig.RANK_LIST, params, handler);
        // Sets the icons to match the starting mode 2.
        updateModeIcons();
    }

    public final void updateModeIcons() {
    	if (mode == 2) {
    		modeTwoIcon.setBackgroundResource(R.drawable.rank_button_bg_two_choose);
    		modeOneIcon.setBackgroundResource(R.drawable.rank_button_bg_one_noChoose);
    	}
    	else {
    		modeTwoIcon.setBackgroundResource(R.drawable.rank_button_bg_two_noChoose);
    		modeOneIcon.setBackgroundResource(R.drawable.rank_button_bg_one_choose);
    	}
    }

    /**
     * Any sortKey other than 1 is styled as the kills tab, which matches refreshList. The selected
     * tab gets a filled background and white text, and the other tab loses its background and
     * takes the accent color.
     */
    public final void updateSortTabs() {
        if (sortKey == 1) {
            lengthTab.setBackgroundResource(R.drawable.sort_button_bg_choose);
            lengthTab.setTextColor(Color.parseColor("#ffffff"));
            killedTab.setBackgroundDrawable(null);
            killedTab.setTextColor(Color.parseColor("#ff5758"));
            sortLabel.setText("Length");
        } else {
            killedTab.setBackgroundResource(R.drawable.sort_button_bg_choose_killed);
            killedTab.setTextColor(Color.parseColor("#ffffff"));
            lengthTab.setBackgroundDrawable(null);
            lengthTab.setTextColor(Color.parseColor("#ff5758"));
            sortLabel.setText("Killed");
        }
    }

    /**
     * Rebuilds scores from the list chosen by mode and sortKey; for example, mode 1 with sortKey 2
     * copies killList. Call it after scoreData, mode or sortKey changes, because
     * notifyDataSetChanged is what makes the ListView ask the adapter again.
     */
    public final void refreshList() {
        scores.clear();
        if (mode == 2) {
            if (sortKey == 1) {
                scores.addAll(scoreData.challengeLengthList);
            } else {
                scores.addAll(scoreData.challengeKillList);
            }
        } else {
            if (sortKey == 1) {
                scores.addAll(scoreData.lengthList);
            } else {
                scores.addAll(scoreData.killList);
            }
        }
        scoreAdapter.notifyDataSetChanged();
    }

    /**
     * Views are compared by reference. Back returns early without a refresh, and every other click
     * ends in refreshList, so the list follows the current mode and sortKey.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            HomeActivity activity = (HomeActivity) context;
            activity.goBack();
            return;
        }
        else if (view == modeTwoButton) {
            mode = 2;
            updateModeIcons();
        } else if (view == modeOneButton) {
            mode = 1;
            updateModeIcons();
        }else if (view == lengthTab) {
            sortKey = 1;
            updateSortTabs();
        } else if (view == killedTab) {
            sortKey = 2;
            updateSortTabs();
        }
        refreshList();
    }

    public class ScoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return scores.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ScoreViewHolder h;
            if (view != null) {
                h = (ScoreViewHolder) view.getTag();
            } else {
                h = new ScoreViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.list_score,null);
                h.medalIcon = view.findViewById(R.id.icon_medal);
                h.avatarView = view.findViewById(R.id.avatar);
                h.rankText = view.findViewById(R.id.text_rank);
                h.nicknameText = view.findViewById(R.id.text_name);
                h.scoreText =view.findViewById(R.id.text_score);
                view.setTag(h);
            }
            if (i == 0) {
                h.medalIcon.setVisibility(VISIBLE);
                h.medalIcon.setImageResource(R.drawable.rank_number_1);
                h.rankText.setTextColor(Color.WHITE);
                h.rankText.setPadding(0, ScreenMetrics.dpToPx(3), 0,0 );
            } else if (i == 1) {
                h.medalIcon.setVisibility(VISIBLE);
                h.medalIcon.setImageResource(R.drawable.rank_number_2);
                h.rankText.setTextColor(Color.WHITE);
                h.rankText.setPadding(0, 0,0,0 );
            } else if (i == 2) {
                h.medalIcon.setVisibility(VISIBLE);
                h.medalIcon.setImageResource(R.drawable.rank_number_3);
                h.rankText.setTextColor(Color.WHITE);
                h.rankText.setPadding(0, 0,0,0 );
            } else {
                // INVISIBLE keeps the medal's space in the row layout.
                h.medalIcon.setVisibility(INVISIBLE);
                h.rankText.setTextColor(Color.parseColor("#999999"));
                h.rankText.setPadding(0, 0,0,0 );
            }
            ScoreInfo score = scores.get(i);
            h.rankText.setText("" + (i + 1));
            h.nicknameText.setText(score.nickname);
            h.scoreText.setText(score.score + "");
            h.avatarView.setSmallMask();
            h.avatarView.setAvatar(score.avatar);
            return view;
        }

        public class ScoreViewHolder {
            public ImageView medalIcon;
            public HeadIconView avatarView;
            public TextView rankText;
            public TextView nicknameText;
            public TextView scoreText;
        }
    }

    /**
     * Receives ranking data through the RankForwarder. On success it swaps in the new data and
     * redraws with the current mode and sortKey. Errors leave the stored data on screen.
     */
    public class DataCallback implements RankingHandler.RankingCallback {

        @Override
        public void onRankingLoaded(RankingData rankingData, String s) {
            scoreData = rankingData;
            refreshList();
        }

        @Override
        public void onError(String s) {

        }
    }
}
