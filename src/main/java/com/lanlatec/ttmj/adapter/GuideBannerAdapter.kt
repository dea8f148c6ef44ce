/*
 * Passes each MenuItem's icon with the banner_image id to the holder, and uses item_guide_banner
 * as the layout for every view type.
 */
package com.lanlatec.ttmj.adapter

import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.db.model.MenuItem
import com.zhpan.bannerview.d_2
import com.zhpan.bannerview.e_2

class GuideBannerAdapter : d_2<MenuItem>() {


    override fun h(h: e_2<MenuItem>, item: MenuItem, position: Int, rv_top: Int) {
        h.g(R.id.banner_image, item.icon)
    }

    override fun k(viewType: Int): Int {
        return R.layout.item_guide_banner
    }


}
