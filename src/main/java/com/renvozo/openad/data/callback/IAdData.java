package com.renvozo.openad.data.callback;

import com.renvozo.openad.data.bean.material.MTImage;

import java.util.List;

/** The material of one ad as the media reads it. */
public interface IAdData {
    String getTitle();

    String getDescription();

    String getButtonText();

    MTImage getIcon();

    MTImage getSingleImg();

    List<MTImage> getMultiImg();

    String getSource();

    String getAdPatternType();

    int getTargetMode();
}
