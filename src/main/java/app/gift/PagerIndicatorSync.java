package app.gift;

import androidx.viewpager2.widget.ViewPager2;

import common.customview.PagerIndicatorWaterView;

// ViewPager2 页面指示器同步监听器
// 作用：当 ViewPager2 滚动时，平滑更新指示器（Indicator）的状态。
final class PagerIndicatorSync extends ViewPager2.OnPageChangeCallback { // 继承自 ViewPager2 内部的 OnPageChangeCallback
    final PagerIndicatorWaterView indicator; // 自定义的水滴状指示器视图
    PagerIndicatorSync(PagerIndicatorWaterView pagerIndicatorWaterView) {
        super();
        this.indicator = pagerIndicatorWaterView;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the leftmost visible page and positionOffset the fraction toward the next
        // one. positionOffsetPixels is not used.
        this.indicator.setPagerCompat(position, positionOffset);
    } // 当页面滚动时（偏移量变化），实时调整指示器的位置

    @Override
    public final void onPageSelected(int position) {
        // The fraction is reset to 0 so the indicator lands exactly on the page.
        this.indicator.setPagerCompat(position, 0.0f);
    } // 当页面选定时，对齐指示器位置并重置偏移量
}
