/*
 * Shows a three-page swipeable guide of images whose caption changes with the page, telling the
 * user how to grant a permission after an activity fails to start. onCreate builds an ImageView
 * per entry of guideImages into pageViews and passes that same list to the adapter. It then
 * attaches the pager to the circle indicator. A page-change listener swaps the caption by page
 * index.
 */
package com.quabedor.webusiness.utils.dialog;

import app.core.ImageBannerAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenia.vssq.R;
import com.evmenia.vssq.widget.CircleIndicator;

import java.util.ArrayList;

/**
 * Activity启动失败时的指导页，引导用户进入权限管理界面，做出相应的配置
 */
public class StartFailesDialog extends Activity implements View.OnClickListener{

    private SpannableStringBuilder titleText;
    private ViewPager viewPager ;
    private  int [] guideImages;
    private  ArrayList<ImageView> pageViews = null;
    private  ImageBannerAdapter adapter  = null;
    private CircleIndicator indicator;
    private TextView titleView;
   private  ForegroundColorSpan highlightSpan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide_layout);

        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        titleView = (TextView) findViewById(R.id.guide_title);
        // The adapter is created around this list while it is still empty; the loop below fills it
        // before setAdapter runs, so the pager has all three pages when it is first attached.
        pageViews = new  ArrayList<ImageView>();
        adapter = new ImageBannerAdapter( pageViews);

        titleText = new SpannableStringBuilder("1.打开手机中的“管家”，点击【权限管理】，进入权限管理界面");
        guideImages = new int [] { R.mipmap.start_failed_guidance1, R.mipmap.start_failed_guidance2,
                R.mipmap.start_failed_guidance3} ;
        // The caption starts at the first step's text to match page 0, because onPageSelected is
        // not called for the page shown initially.
        titleView.setText(titleText);

        // One ImageView per resource in guideImages, in array order, so page index i shows
        // guideImages[i] and matches the caption chosen for position i.
        for(int imgId: guideImages){
            ImageView imageView = new ImageView(StartFailesDialog.this);
            imageView.setBackgroundResource(imgId);
            pageViews.add(imageView);

        }
        viewPager.setAdapter(adapter);
        // The indicator is attached only after setAdapter, so the pager it receives already holds
        // its pages.
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

       viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           @Override
           public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

           }

           @Override
           public void onPageSelected(int position) {
            // Positions 0 to 2 match the three guide images; any other position leaves titleText
            // unchanged, and the same text is set again.
            if(position == 0) {
                titleText = new SpannableStringBuilder("1.打开手机中的“管家”，点击【权限管理】，进入权限管理界面");
            } else if(position == 1) {
                titleText = new SpannableStringBuilder("2.在权限列表中，点击【后台弹出界面】进入该权限的应用列表界面。");
            } else if(position == 2) {
                titleText = new SpannableStringBuilder("3.在应用列表中，找到“V商神器”，开启该应用的后台弹出界面权限，即可正常使用。");
            }
             titleView.setText(titleText);
           }

           @Override
           public void onPageScrollStateChanged(int state) {

           }
       });

    }

    @Override
    public void onClick(View v) {

    }

}
