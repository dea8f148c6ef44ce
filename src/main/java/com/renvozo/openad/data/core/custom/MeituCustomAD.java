/*
 * Custom ad entry point that adds nothing of its own, passing activity, slot and custom-ad
 * listener unchanged to the BaseMeituAD constructor.
 */
package com.renvozo.openad.data.core.custom;

import android.app.Activity;

import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.callback.MCustomAdListener;
import com.renvozo.openad.data.core.BaseMeituAD;

public class MeituCustomAD extends BaseMeituAD {

    public MeituCustomAD(Activity activity, MtAdSlot slot, MCustomAdListener listener) {
        super(activity, slot, listener);
    }
}
