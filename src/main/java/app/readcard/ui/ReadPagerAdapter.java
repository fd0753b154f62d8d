/*
 * Feeds a ViewPager2 from a fixed list of fragments: the page count is the list's size, and each
 * position returns the list's fragment at that index, the same instance each time.
 */
package app.readcard.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class ReadPagerAdapter extends FragmentStateAdapter {

    public List<Fragment> fragments;

    public ReadPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
