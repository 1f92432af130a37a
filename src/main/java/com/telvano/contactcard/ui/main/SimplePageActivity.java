/*
 * Shows a four-page guide in a ViewPager, each page a SimplePageFragment with its own background
 * image. Only the last page has the button that leads on to MainActivity. The current version name
 * is saved as soon as this activity is created, and SplashActivity compares it with the running
 * version to decide whether to show the guide again. A later launch of the same version therefore
 * goes straight to MainActivity, even if the guide was left early.
 */
package com.telvano.contactcard.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.MyFragmentPagerAdapter;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.UpdateVersionUtils;

import java.util.ArrayList;

public class SimplePageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);

        //记录此版本号
        ConfigPreUtil.setStringForFile(this, "filename_simple_page", "key_simle_page_version", UpdateVersionUtils.getVerName(this));

        viewPager = (ViewPager) findViewById(R.id.fl_fragment);
        fragments = new ArrayList<Fragment>();
        // Only the fourth page is built with isbutton true, so it alone shows the button. The
        // pages reach the adapter in this order, and the pager opens at index 0.
        SimplePageFragment fragment_s1 = SimplePageFragment.newInstance(this, R.drawable.s1, false);
        SimplePageFragment fragment_s2 = SimplePageFragment.newInstance(this, R.drawable.s2, false);
        SimplePageFragment fragment_s3 = SimplePageFragment.newInstance(this, R.drawable.s3, false);
        SimplePageFragment fragment_s6 = SimplePageFragment.newInstance(this, R.drawable.s4, true);

        fragments.add(fragment_s1);
        fragments.add(fragment_s2);
        fragments.add(fragment_s3);
        fragments.add(fragment_s6);

        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
