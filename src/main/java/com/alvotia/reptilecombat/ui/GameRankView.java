/*
 * Displays an in-game ranking of at most ten RankEntry rows from the entries list and highlights
 * rows whose self flag is set. initViews, run by both constructors, inflates the layout and
 * attaches a RankAdapter. The adapter reads entries directly, so after entries changes the adapter
 * must be notified before the list redraws. ScoreComparator orders entries by descending score for
 * whatever code sorts the list.
 */
package com.alvotia.reptilecombat.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotia.reptilecombat.R;

import java.util.ArrayList;
import java.util.Comparator;

public class GameRankView extends LinearLayout {
    public Context context;
    public ListView listView;
    public RankAdapter adapter;
    public TextView titleView;
    public TextView hintView;
    public ScoreComparator scoreComparator = new ScoreComparator();

    public ArrayList<RankEntry> entries = new ArrayList<>();

    public class RankEntry {
        public String name = "";
        public int score;
        public boolean self;
    }

    /**
     * This is a raw Comparator, so it casts both arguments and throws ClassCastException for
     * anything but RankEntry. Higher scores come first: comparing 50 with 30 returns -1, which
     * puts 50 ahead, and equal scores return 0.
     */
    public class ScoreComparator implements Comparator {
        // 按成绩排名（降序）
        @Override
        public int compare(Object o1, Object o2) {
            RankEntry p1 = (RankEntry) o1;
            RankEntry p2 = (RankEntry) o2;
            return p1.score == p2.score ? 0 : p1.score > p2.score ? -1 : 1;
        }
    }

    public GameRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public GameRankView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_gamerank, this);
        listView = findViewById(R.id.list_rank);
        titleView = findViewById(R.id.text_vote_title);
        hintView = findViewById(R.id.text_hint);
        adapter = new RankAdapter();
        listView.setAdapter(adapter);
    }

    public class RankAdapter extends BaseAdapter {
        public int highlightColor = Color.parseColor("#ff5758");
        public int normalColor = Color.parseColor("#566069");

        @Override
        public int getCount() {
            // Caps the rows at ten: with 14 entries the list shows 10, and with 6 it shows 6.
            return entries.size() < 10 ? entries.size() : 10;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and takes its RankViewHolder from the tag, or else inflates
            // list_gamerank and caches its text views in a new holder. Every property is then set
            // for each position, including clearing the background from rank 4 onward, because a
            // recycled row may still carry a medal background from a top-three position.
            RankViewHolder h;
            if (convertView != null) {
                h = (RankViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_gamerank, null);
                h = new RankViewHolder();
                h.rankText = convertView.findViewById(R.id.text_rank);
                h.nameText = convertView.findViewById(R.id.text_name);
                h.scoreText = convertView.findViewById(R.id.text_score);
                convertView.setTag(h);
            }
            if (position == 0) {
                h.rankText.setBackgroundResource(R.drawable.rank_number_1);
            } else if (position == 1) {
                h.rankText.setBackgroundResource(R.drawable.rank_number_2);
            } else if (position == 2) {
                h.rankText.setBackgroundResource(R.drawable.rank_number_3);
            } else {
                h.rankText.setBackgroundDrawable(null);
            }
            // Rank numbers start at 1, so position 0 shows 1.
            h.rankText.setText((position + 1) + "");
            RankEntry entry = entries.get(position);
            h.rankText.setTextColor(entry.self ? highlightColor : normalColor);
            h.nameText.setTextColor(entry.self ? highlightColor : normalColor);
            h.scoreText.setTextColor(entry.self ? highlightColor : normalColor);
            h.nameText.setText(entry.name);
            h.scoreText.setText(entry.score + "");
            return convertView;
        }

        public class RankViewHolder {
            public TextView rankText;
            public TextView nameText;
            public TextView scoreText;
        }
    }
}
