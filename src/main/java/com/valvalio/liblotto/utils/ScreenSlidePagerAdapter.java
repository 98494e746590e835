/*
 * Pages come from the GetLottoFragment given to the constructor, which receives the position as
 * the result-type number. instantiateItem and destroyItem keep registeredFragments in step with
 * the pages the pager holds. getRegisteredFragment therefore returns null for a position whose
 * page is not alive.
 */
package com.valvalio.liblotto.utils;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valvalio.liblotto.app.ResultsActivity.ResType;

/**
 * One page per ResType before RES_MAX, in declaration order. Keeps the pages that exist, so that
 * the activity can reach the fragment of a position.
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    public interface GetLottoFragment {
        Fragment newInstance(int whichResultType);
    }

    private final GetLottoFragment getLottoFragment;
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public ScreenSlidePagerAdapter(FragmentManager fm, GetLottoFragment getLottoFragment) {
        super(fm);
        this.getLottoFragment = getLottoFragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return getLottoFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // RES_MAX's ordinal equals the number of constants declared before it. For example, if it
        // is the fourth constant, the pager has pages 0, 1 and 2.
        return ResType.RES_MAX.ordinal();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super may return a fragment it already holds instead of calling getItem, so recording
        // here rather than in getItem also catches those pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
