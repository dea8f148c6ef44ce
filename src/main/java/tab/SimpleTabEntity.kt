package tab

import androidx.annotation.DrawableRes

/** A tab with a title and, optionally, icons for its selected and unselected look. */
class SimpleTabEntity @JvmOverloads constructor(
    private val title: String,
    @DrawableRes private val selectedIcon: Int = 0,
    @DrawableRes private val unselectedIcon: Int = 0
) : TabEntity {
    override fun getTabTitle(): String = title
    override fun getTabSelectedIcon(): Int = selectedIcon
    override fun getTabUnselectedIcon(): Int = unselectedIcon
}
