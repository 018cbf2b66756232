/*
 * Feeds a ViewPager from three parallel lists that addTab appends to, one entry per page, so a
 * page's position stays fixed once added. getItem, getPageTitle and getTabView read the same index
 * from these lists. getTabView also looks up the badge text for that index in BadgeData.
 */
package com.priralia.blast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.priralia.blast.R;
import com.priralia.blast.data.BadgeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager with their titles and icons. getTabView builds the custom tab with the
 * badge BadgeData holds for that position.
 */
public class TabAdapter extends FragmentPagerAdapter {
    /**
     * Index i of fragments, titles and icons always describes page i. addTab appends to all three
     * together to keep them aligned.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();
    /**
     * Used only to inflate the custom tab views.
     */
    private Context context;

    public TabAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public void addTab(Fragment fragment, String title, int icon) {
        fragments.add(fragment);
        titles.add(title);
        icons.add(icon);
    }

    public void addTab(Fragment fragment, String title) {
        // 0 means no icon; getTabView then hides the image view.
        addTab(fragment, title, 0);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public View getTabView(int position) {
        // Inflated without a parent, so no layout params come from a root here.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_view, null);
        ImageView icon = view.findViewById(R.id.tabView_imageViewIcon);
        TextView title = view.findViewById(R.id.tabView_textViewTitle);
        TextView badge = view.findViewById(R.id.tabView_textViewBadge);

        if (icons.get(position) != 0) {
            icon.setImageResource(icons.get(position));
        } else {
            icon.setVisibility(View.GONE);
        }
        title.setText(titles.get(position));
        // Indexed by tab position, so BadgeData.tabBadgeValues needs at least as many entries as
        // there are tabs, or this line throws.
        String badgeValue = BadgeData.tabBadgeValues[position];
        badge.setText(badgeValue);
        // Only null hides the badge; an empty string still shows an empty badge.
        badge.setVisibility(badgeValue == null ? View.GONE : View.VISIBLE);
        return view;
    }
}
