/*
 * Stand-in for BannerViewPager's BaseBannerAdapter (com.zhpan.bannerview, not served), shortened names
 * as the app calls them: h(holder, item, position, pageSize) = bindData, k(viewType) = getLayoutId.
 */
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own copy of the list that BannerViewPager.m passes in; each page inflates layout k and
 * is bound by h.
 */
public abstract class d_2<T> extends RecyclerView.Adapter<e_2<T>> {

    private final List<T> data = new ArrayList<>();

    protected abstract void h(e_2<T> holder, T item, int position, int pageSize);

    public abstract int k(int viewType);

    void setData(List<? extends T> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public e_2<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new e_2<>(LayoutInflater.from(parent.getContext()).inflate(k(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(e_2<T> holder, int position) {
        h(holder, data.get(position), position, data.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
