/*
 * Sliding-menu canvas transformer that shrinks the canvas about its centre as the menu opens:
 * scale = 1 − 0.1 × percentOpen, so half open gives 0.95 and fully open gives 0.9.
 */
package com.garnevex.wallet.module.main;

import android.graphics.Canvas;

import com.garnevex.wallet.view.slidingmenu.SlidingMenu;

/** 联动主页面缩放*/
class MenuCanvasScaler implements SlidingMenu.CanvasTransformer{
	final MainActivity activity;
	
	MenuCanvasScaler(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	
	@Override
	public void transformCanvas(Canvas canvas, float percentOpen) {
		float scale = 1.0F - 0.1F * percentOpen;
		float pivotX = canvas.getWidth() / 2;
		float pivotY = canvas.getHeight() / 2;
		canvas.scale(scale, scale, pivotX, pivotY);
	}
}
