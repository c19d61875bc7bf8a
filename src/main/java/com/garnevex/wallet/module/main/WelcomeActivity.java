/*
 * First-run welcome pager with two pages inflated once and kept in a list, which the pager adapter
 * adds to and removes from its container directly. Both exits go through enterMainActivity, which
 * starts MainActivity and finishes this screen. It is reached by tapping the last page, or by a
 * leftward fling longer than a third of the screen width while that last page is selected.
 * dispatchTouchEvent hands every touch to a GestureDetector first, and the PageChangeListener
 * keeps currentPage up to date for the fling check.
 */
package com.garnevex.wallet.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnevex.wallet.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WelcomeActivity extends Activity implements View.OnClickListener {
	private ViewPager pager;
	private ArrayList<View> pages; 
	private View lastPageView;
	private int currentPage = 0;
	private GestureDetector gestureDetector;
	private int swipeThreshold;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_welcome);
		
		gestureDetector = new GestureDetector(new SwipeGestureListener());
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		// For example, a 1080-pixel-wide screen gives a 360-pixel threshold; horizontal flings
		// shorter than this are ignored.
		swipeThreshold = dm.widthPixels / 3;
		
		// construct pages
		LayoutInflater inflater = getLayoutInflater();
		pages = new ArrayList<View>();
		pages.add(inflater.inflate(R.layout.main_welcome_page1, null));
		View lastPage = inflater.inflate(R.layout.main_welcome_page4, null);
		pages.add(lastPage);
		// Kept so onClick can match the tapped view; with two pages it sits at index 1, the index
		// the fling check compares currentPage against.
		lastPageView = lastPage;
		lastPageView.setOnClickListener(this);
		
		// set adapter
		pager = (ViewPager) findViewById(R.id.main_welcome_pager);
		pager.setAdapter(new WelcomePagerAdapter());
		pager.setOnPageChangeListener(new PageChangeListener());
	}

	@Override
	public void onClick(View v) {
		if (v == lastPageView) {
			enterMainActivity();
		}
	}

	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
            // When the detector consumes the gesture (a qualifying fling), the event is turned
            // into a cancel before normal dispatch, so the pager and its children abandon their
            // own handling of it.
            ev.setAction(MotionEvent.ACTION_CANCEL);
        } 
    	
        return super.dispatchTouchEvent(ev);      
	}

	private void enterMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;  
			
			// On earlier pages the fling returns false and is left to the pager for normal paging.
			if (currentPage == pages.size() - 1) {
				float x = Math.abs(e1.getX() - e2.getX());  
			 	float y = Math.abs(e1.getY() - e2.getY()); 
			 	// Only flings that move more horizontally than vertically count.
			 	if (x > y) {
			 		// e1.getX() - e2.getX() is positive when the finger moved left; e.g. from 900
			 		// to 400 with a 360 threshold gives 500 ≥ 360 and enters MainActivity, while
			 		// an equal rightward move passes this check but fails the inner one.
			 		if (e1.getX() - e2.getX() <= -swipeThreshold || e1.getX() - e2.getX() >= swipeThreshold) {
			 			if (e1.getX() - e2.getX() >= swipeThreshold) {
			 				result = true;
			 				enterMainActivity();
			 			}	
			 		}
			 	}
			}
	         
			return result;  
		}
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

	class WelcomePagerAdapter extends PagerAdapter {
	
		@Override
		public int getCount() {
			return pages.size();
		}
	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) { 
            // Pages are kept in the list rather than recreated, so removing them here lets
            // instantiateItem add the same View again later.
            container.removeView(pages.get(position)); 
        }
		
		@Override
	    public void restoreState(Parcelable state, ClassLoader loader) {}
	 
	    @Override
	    public Parcelable saveState() {
	        return null;
	    }
		
		@Override
        public Object instantiateItem(ViewGroup container, int position) { 
            container.addView(pages.get(position));
            
            // Returning the page View itself as the key is what lets isViewFromObject match pages
            // by identity.
            return pages.get(position); 
        }
	}
	
	class EnterMainClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			enterMainActivity();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        //友盟页面统计
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟页面统计
        MobclickAgent.onPause(this);
	}

}
