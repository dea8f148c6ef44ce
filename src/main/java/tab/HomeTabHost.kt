package tab

/** Hosts tabs: told when a tab is selected, reselected or left; the home screen shows a page per tab. */
interface HomeTabHost {
    fun onTabSelect(position: Int)
    fun onTabReselect(position: Int)
    fun onTabUnselect(position: Int) {}
    fun showFragmentAt(index: Int) {}
}
