/*
 * Binds a list of Wiki entries into RecyclerView rows showing the title, read count and cover
 * image. Tapping a row opens WebViewActivity with that entry's detail page. The adapter reads
 * straight from the list passed to its constructor, and each click looks up the entry by the row's
 * current position instead of storing it in the holder.
 */
package com.dg11185.car.home.wiki;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Wiki;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 常识科普列表适配器
 */
class WikiAdapter extends RecyclerView.Adapter<WikiAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Wiki> mList;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param data    数据
     */
    WikiAdapter(Context context, List<Wiki> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference, so getItemCount and the click handler always see its
        // current contents.
        mList = data;
    }

    /**
     * @param parent   父view
     * @param viewType Item类型
     * @return Item容器
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mInflater.inflate(R.layout.item_wiki, parent, false);
        return new ViewHolder(rootView);
    }

    /**
     * 匹配数据
     *
     * @param holder   Item容器
     * @param position Item 坐标
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Wiki wiki = mList.get(position);
        holder.tv_title.setText(wiki.title);
        holder.tv_read.setText(wiki.readCount);
        // Covers load asynchronously through the shared ImageLoader, using a different
        // ImageLoaderConfig preset from the profile avatar's.
        ImageLoader.getInstance().displayImage(wiki.cover, holder.iv_pic, ImageLoaderConfig.init(0).getDisplayImageOptions(), new ImageShowListener());
    }

    /**
     * @return Item总数
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Item容器
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_title, tv_read; // 标题和阅读量
        ImageView iv_pic; // 封面

        /**
         * 构造函数
         *
         * @param rootView Item根布局
         */
        public ViewHolder(View rootView) {
            super(rootView);
            // The holder is its own click listener, so the whole row is clickable and no listener
            // is created per bind.
            rootView.setOnClickListener(this);

            tv_title = (TextView) rootView.findViewById(R.id.wiki_title);
            tv_read = (TextView) rootView.findViewById(R.id.wiki_read_count);
            iv_pic = (ImageView) rootView.findViewById(R.id.wiki_picture);
        }

        /**
         * 单击事件
         *
         * @param v Item根布局
         */
        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position at tap time, which keeps the lookup
            // correct after rebinding without storing a Wiki in the holder.
            int position = getLayoutPosition();
            Wiki wiki = mList.get(position);
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("action_name", wiki.categoryName);
            intent.putExtra("action_content", wiki.title);
            // The detail page address is a fixed prefix plus the entry's ids. These extras are
            // read by string key, so the receiving screen must use the same names.
            intent.putExtra("action_url", "https://service.example/h5/wikiDetail.html?id=" + wiki.ids);
            intent.putExtra("webViewMode", "WEBVIEW_WIKI_DETAIL");
            mContext.startActivity(intent);
        }
    }
}
