/*
 * Two-method coordinate source returned by MtCustomController.getLocation().
 */
package com.renvozo.openad.data.bean;

public interface MtLocation {

    double getLatitude();

    double getLongitude();
}
