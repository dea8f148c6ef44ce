package com.renvozo.openad.common.basemvp.presenter;

/**
 * 基类Model
 */
public interface MvpModel {


}
