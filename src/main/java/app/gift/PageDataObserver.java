/*
 * Splits a list of GiftUrls into pages of eight items. Each item becomes a two-string array of its
 * giftKey and the number after the key's last underscore. The pages go to the adapter, and the
 * adapter's item count then sets the number of indicator dots and whether the indicator is shown.
 */
package app.gift;

import android.view.View;

import androidx.lifecycle.Observer;

import common.customview.PagerIndicatorWaterView;

import java.util.ArrayList;

// 页面数据来源观察者
// 作用：监听数据列表变化，将长列表拆分为多个页面数据，并更新适配器和指示器
public final class PageDataObserver implements Observer {
    public final GiftDialog.GiftPagerAdapter adapter;
    public final PagerIndicatorWaterView indicator;
    public PageDataObserver(GiftDialog.GiftPagerAdapter giftPagerAdapter, PagerIndicatorWaterView pagerIndicatorWaterView) {
        this.adapter = giftPagerAdapter;
        this.indicator = pagerIndicatorWaterView;
    }

    @Override
    public final void onChanged(Object obj) { // 处理数据更新的回调
        ArrayList sortedData = (ArrayList) obj; // 原始排序数据
        // 计算页数逻辑：根据每页 8 个礼物进行分页
        int partialPage = sortedData.size() % 8 == 0 ? 0 : 1;
        int pages = partialPage + (sortedData.size() / 8); // 总页数
        ArrayList pageDataCollection = new ArrayList(pages); 
        for (int page = 0; page < pages; page++) { // 遍历所有页面
            ArrayList singlePageItems = new ArrayList(); 
            // 单页内容计算：如果是最后一页则取剩余数，否则取 8 个
            int pageCapacity = Math.min(8, sortedData.size() - (page * 8)); 
            for (int i = 0; i < pageCapacity; i++) { 
                String code = ((GiftUrls) sortedData.get((page * 8) + i)).giftKey; 
                // Parsing and re-formatting drops leading zeros, so "rose_007" yields "7"; text
                // that is not an integer throws NumberFormatException, and a key without an
                // underscore is parsed whole because lastIndexOf returns -1.
                String number = String.valueOf(Integer.parseInt(code.substring(code.lastIndexOf("_") + 1))); 
                singlePageItems.add(new String[]{code, number});
            } 
            pageDataCollection.add(singlePageItems);
        } 
        this.adapter.updateData(pageDataCollection); // 更新适配器显示
        // The count is read after updateData, so the dots match the new pages.
        int itemCount = this.adapter.getItemCount();
        this.indicator.setPagerCount(itemCount); // 设置圆点个数
        // Zero or one page hides the indicator.
        if (itemCount <= 1) { 
            this.indicator.setVisibility(View.GONE); // 只有一页时隐藏指示器
        } else { 
            this.indicator.setVisibility(View.VISIBLE);
        }
    }
}
