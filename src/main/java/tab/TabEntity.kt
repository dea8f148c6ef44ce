package tab

/** A tab of the home tab bar: its title and its icons (0 = none). */
interface TabEntity {
    fun getTabTitle(): String
    fun getTabSelectedIcon(): Int
    fun getTabUnselectedIcon(): Int
}
