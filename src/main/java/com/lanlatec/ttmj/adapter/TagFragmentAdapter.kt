/*
 * Builds one ViewPager2 page per TagModel in the list: tags of type 1 get a MagicFaceFragment and
 * every other tag gets a TemplateListFragment, each built from the tag's id, name and page
 * position.
 */
package com.lanlatec.ttmj.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanlatec.ttmj.db.model.TagModel
import com.lanlatec.ttmj.fragment.MagicFaceFragment
import com.lanlatec.ttmj.fragment.TemplateListFragment

class TagFragmentAdapter(fragment: Fragment, private val tagList: List<TagModel>) :
    FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        val item = tagList[position]
        // The two factories take their arguments in different orders, so keep position first for
        // MagicFaceFragment and id first for TemplateListFragment.
        return if (item.type == 1) {
            MagicFaceFragment.newInstance(position, item.name, item.id)
        } else {
            TemplateListFragment.newInstance(item.id, item.name, position)
        }
    }

    override fun getItemCount(): Int {
        return tagList.size
    }

}
