/*
 * Shows the outcome screen after an exchange, filled entirely from the fragment's argument Bundle.
 * initViews binds the views and, when the host is a TitleBarActivity, turns its right menu into a
 * finish action. onCreateView then reads the arguments and sets the text, visibility and click
 * targets. Each of the two buttons carries its destination URL as its view tag, which onClick
 * later hands to Router, while the title bar menu returns to MainActivity instead.
 */
package com.garnevex.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.module.main.MainActivity;
import com.garnevex.wallet.util.PhoneUtils;

/**
 * 兑换成功失败页
 *
 */
public class ExchangeResultFragment extends ViewFragment implements View.OnClickListener {
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = 1;
	private ImageView resultImage;
	private TextView resultText;
	private TextView hintText;
	private TextView upButton;
	private TextView downButton;
	private View successLayout;

	private TitleBarActivity titleBar;

	public ExchangeResultFragment() {
		pageName = "订单结果";
	}

	@Override
	protected void initViews(View view) {
		resultImage = (ImageView) view.findViewById(R.id.img_result);
		resultText = (TextView) view.findViewById(R.id.txt_result);
		hintText = (TextView) view.findViewById(R.id.txt_hint);
		upButton = (TextView) view.findViewById(R.id.btn_up);
		downButton = (TextView) view.findViewById(R.id.btn_down);
		successLayout = view.findViewById(R.id.success_layout);

		upButton.setOnClickListener(this);
		downButton.setOnClickListener(this);

		initTitleBar();
	}

	/**
	 * Configures the title bar only when the host activity is a TitleBarActivity, otherwise
	 * titleBar stays null. The back view is hidden so the user leaves through the menu action or a
	 * button.
	 */
	private void initTitleBar() {
		FragmentActivity activity = getActivity();
		if (activity instanceof TitleBarActivity) {
			titleBar = (TitleBarActivity) activity;
			titleBar.setMenuTitle("完成");
			titleBar.setRightMenuColor("#fdc607");
			titleBar.hideBackView();
			titleBar.setAbMenuOnClickListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments are bound after super.onCreateView because they write into the views that
		// initViews assigns.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = this.getArguments();
		if (args != null) {
			String result = args.getString("result");
			// "result" must hold a decimal integer string, since a missing or non-numeric value
			// makes parseInt throw NumberFormatException.
			int resultCode = Integer.parseInt(result);
			String hint = args.getString("hint");
			String upText = args.getString("upText");
			String upUrl = args.getString("upUrl");
			String downText = args.getString("downText");
			String downUrl = args.getString("downUrl");

			hintText.setText(hint);
			upButton.setTag(upUrl);
			upButton.setText(upText);
			downButton.setText(downText);
			downButton.setTag(downUrl);

			// A blank label hides its button, so only the buttons the caller supplied text for
			// appear.
			if (PhoneUtils.isBlank(upText)) {
				upButton.setVisibility(View.GONE);
			}
			if (PhoneUtils.isBlank(downText)){
				downButton.setVisibility(View.GONE);
			}

			// Code 0 shows the success image and layout, and 1 shows the failure image and hides
			// the success layout. Any other code leaves the image, result text and success layout
			// as inflated.
			switch (resultCode) {
			case RESULT_SUCCESS:
				resultImage.setImageResource(R.drawable.order_result_success);
				resultText.setText("交易成功");
				successLayout.setVisibility(View.VISIBLE);
				break;
			case RESULT_FAIL:
				resultImage.setImageResource(R.drawable.order_result_fail);
				resultText.setText("交易失败");
				successLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
		return view;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_order_result;
	}

	@Override
	public void onClick(View view) {
		if (view == downButton) {
			Router.open((String) downButton.getTag(), true);
		} else if (view == upButton) {
			Router.open((String) upButton.getTag(), true);
		} else if (view == titleBar.abMenuView) {
			// FLAG_ACTIVITY_CLEAR_TOP pops the activities above an existing MainActivity rather
			// than stacking a new one on top of this result page.
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
