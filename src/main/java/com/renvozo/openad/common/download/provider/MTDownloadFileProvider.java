package com.renvozo.openad.common.download.provider;

import androidx.core.content.FileProvider;

/**
 * Description: MTAd file provider
 *
 */
public class MTDownloadFileProvider extends FileProvider {
}
