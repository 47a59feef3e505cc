/*
 * Feeds a list of ready-made fragments to a pager through FragmentStatePagerAdapter, with optional
 * page titles. setFragments hides the fragments the adapter holds, then swaps in the new list and
 * notifies the pager. instantiateItem makes the pager show the list's own instance at each
 * position. getItemPosition reports POSITION_NONE for fragments that are not attached or not
 * listed, and destroyItem then destroys or hides them. saveState returns null, so the base class
 * restores no saved page state.
 */
package com.zalnovia.meteor.base

import android.annotation.SuppressLint
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.ViewGroup

open class BaseFragmentAdapter : FragmentStatePagerAdapter {

    /**
     * Starts empty, so the hide pass in setFragments has nothing to hide when the second
     * constructor calls it.
     */
    private var fragmentList: ArrayList<Fragment>? = ArrayList()
    private var fragmentManager: FragmentManager? = null
    private var tags: ArrayList<String>? = null
    /**
     * Stays null with the first constructor, which makes every page title an empty string.
     */
    private var mTitles: ArrayList<String>? = null

    constructor(fm: FragmentManager, fragmentList: ArrayList<Fragment>) : super(fm) {
        this.fragmentList = fragmentList
        this.fragmentManager = fm
        tags = ArrayList()
    }

    constructor(fm: FragmentManager, fragmentList: ArrayList<Fragment>, mTitles: ArrayList<String>) : super(fm) {
        tags = ArrayList()
        this.mTitles = mTitles
        this.fragmentManager = fm
        setFragments(fm, fragmentList, mTitles)
    }

    @SuppressLint("CommitTransaction")
    private fun setFragments(fm: FragmentManager, fragments: ArrayList<Fragment>, mTitles: ArrayList<String>) {
        this.mTitles = mTitles
        if (this.fragmentList != null) {
            val ft = fm.beginTransaction()
            fragmentList?.forEach { f ->
                ft.hide(f)
            }
            ft.commitAllowingStateLoss()
            // Runs the hides at once, so they take effect before the list is replaced and the
            // pager is notified.
            fm.executePendingTransactions()
        }
        this.fragmentList = fragments
        // Makes the pager query getItemPosition for its live pages, so any page missing from the
        // new list is dropped.
        notifyDataSetChanged()
    }


    override fun getPageTitle(position: Int): CharSequence {
        // Indexes directly, so the titles need at least getCount entries or this call throws.
        return if (mTitles != null) mTitles!![position] else ""
    }

    override fun getItemPosition(obj: Any): Int {
        val f = obj as Fragment
        // For example, a fragment that was removed from the list gives POSITION_NONE here, and the
        // pager then destroys its page.
        if (f.isAdded && this.fragmentList!!.contains(f)) {
            return this.fragmentList!!.indexOf(obj)
        }
        return POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        return this.fragmentList!![position]
    }

    override fun getCount(): Int {
        return this.fragmentList!!.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base class may return a fragment it already tracks for this position instead of the
        // list's instance.
        val fragment = super.instantiateItem(container, position) as Fragment
        val newFragment = fragmentList!![position]
        if (fragment == newFragment) {
            return fragment
        }
        // The pager restored a different instance; add the list's fragment to the container instead
        fragmentManager?.beginTransaction()?.add(container.id, newFragment)?.commitNowAllowingStateLoss()
        return newFragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if(fragmentList == null) return
        val fragment = `object` as Fragment
        // A fragment that still has a valid position is left attached when it scrolls out of view.
        if (getItemPosition(`object`) == POSITION_NONE) {
            // Fragments still in the list are destroyed, any others are only hidden
            if (fragmentList!!.contains(fragment)) {
                super.destroyItem(container, position, fragment)
            } else {
                fragmentManager?.beginTransaction()?.hide(fragment)?.commitNowAllowingStateLoss()
            }
        }
    }

    /**
     * Returning null gives the base class no saved fragment states to restore, so pages are
     * rebuilt from the list.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    fun updateData(mlist: List<Fragment>, mTitles: ArrayList<String>) {
        notifyDataSetChanged()
    }
}
