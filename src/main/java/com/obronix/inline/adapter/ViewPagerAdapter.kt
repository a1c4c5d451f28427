package com.obronix.inline.adapter

import android.app.Fragment
import android.app.FragmentManager
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * MainActivity's pages, in the order of fragmentList. Each page is added to the pager once, under
 * its position as tag, and stays attached while the pager keeps it.
 */
class ViewPagerAdapter(private val fragmentManager: FragmentManager, private val fragmentList: List<Fragment>) : PagerAdapter() {

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = fragmentList[position]
        val transaction = fragmentManager.beginTransaction()
        if (fragment.isAdded) transaction.attach(fragment)
        else transaction.add(container.id, fragment, position.toString())
        transaction.commitNowAllowingStateLoss()
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        fragmentManager.beginTransaction().detach(item as Fragment).commitNowAllowingStateLoss()
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return (item as Fragment).view == view
    }
}
