package com.lanlatec.ttmj.util.image.glide

import com.bumptech.glide.RequestManager

/** The request manager GlideImageLoader loads through: Glide's own. */
typealias GlideRequestManager = RequestManager
