/*
 * Binds a list of PayData entries to list-view rows, one row per entry, each showing a payment
 * name and an icon picked from the entry's paychar string. Layout, view and drawable ids are all
 * looked up by name at run time through AppConfig.resourceId, and rows are recycled with a view
 * holder stored in each row's tag.
 */
package com.dalrivia.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.model.PayData;

import java.util.List;

public class PaymethodAdapter extends BaseAdapter {
    private List<PayData> list;
    private Context context;

    public PaymethodAdapter(Context context, List<PayData> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the PayData at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Item item = null;

        // A new row is inflated and its child views looked up once, then kept as the tag; a
        // recycled row reuses that holder, so findViewById runs only when a row view is first
        // created.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppConfig.resourceId(context, "dzw_payitem", "layout"), parent, false);
            item = new Item();
            item.dzwpayimge = convertView.findViewById(AppConfig.resourceId(context, "dzwpayimage", "id"));
            item.dzwpayname =  convertView.findViewById(AppConfig.resourceId(context, "dzwpayname", "id"));
            item.mLinearLayout = convertView.findViewById(AppConfig.resourceId(context, "parentll", "id"));
            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }
        PayData data = list.get(position);

        // Appending an empty string makes a null name show as the text null rather than an empty
        // field.
        item.dzwpayname.setText(data.getPayname() + "");

        // Every branch sets the background, so a recycled row never keeps the previous entry's
        // icon. alipaywap and alipayh5 share dzw_alipay, wechat and wechath5 share dzw_wechat, and
        // any other paychar falls back to dzw_platform.
        if (data.getPaychar().equals("alipaywap")) {
            item.dzwpayimge.setBackgroundResource(AppConfig.resourceId(context, "dzw_alipay", "drawable"));
        } else if (data.getPaychar().equals("wechat")) {
            item.dzwpayimge.setBackgroundResource(AppConfig.resourceId(context, "dzw_wechat", "drawable"));
        } else if (data.getPaychar().equals("deposit")) {
            item.dzwpayimge.setBackgroundResource(AppConfig.resourceId(context, "dzw_deposit", "drawable"));
        } else if(data.getPaychar().equals("credit")) {
            item.dzwpayimge.setBackgroundResource(AppConfig.resourceId(context, "dzw_credit", "drawable"));
        } else if (data.getPaychar().equals("alipayh5")) {
            item.dzwpayimge.setBackgroundResource(AppConfig.resourceId(context, "dzw_alipay", "drawable"));
        } else if (data.getPaychar().equals("wechath5")) {
            item.dzwpayimge.setBackgroundResource(AppConfig.resourceId(context, "dzw_wechat", "drawable"));
        } else {
            item.dzwpayimge.setBackgroundResource(AppConfig.resourceId(context, "dzw_platform", "drawable"));
        }

        return convertView;
    }

    /**
     * View holder kept in each row's tag so getView can skip repeated view lookups.
     */
    class Item {
        private ImageView dzwpayimge;
        private TextView dzwpayname;
        private LinearLayout mLinearLayout;

    }
}
