package listener

import com.chad.library.adapter.base.listener.OnItemClickListener

/** A screen that takes the item clicks of its BRVAH list (BRVAH's OnItemClickListener). */
interface ItemClickListener : OnItemClickListener
