/* Stand-in for BannerViewPager's BaseViewHolder (com.zhpan.bannerview, not served), shortened name as the app calls it: g(id, res) = setImageResource. */
package com.zhpan.bannerview;

import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

public class e_2<T> extends RecyclerView.ViewHolder {

    public e_2(View itemView) {
        super(itemView);
    }

    public void g(int viewId, int resId) {
        ((ImageView) itemView.findViewById(viewId)).setImageResource(resId);
    }
}
