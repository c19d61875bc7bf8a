/*
 * A gift-bag dialog anchored at the top of the screen, which cannot be dismissed by tapping
 * outside it. Pressing the open button asks EarnFlowPresenter to join the gift bag. The presenter
 * was given this dialog as its HandlerCallback, so its reply comes back through handleMessage.
 * That reply either swaps the closed layout for the opened one or shows a toast. The close and
 * "more" buttons both report result code 4 to the listener, and "more" first routes to the mission
 * guide.
 */
package com.garnevex.wallet.bind.dialog;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.presenter.EarnFlowPresenter;
import com.garnevex.wallet.util.ToastUtils;

import org.common.os.handler.HandlerCallback;

public class GiftBagDialog extends BaseDialogFragment implements OnClickListener, HandlerCallback {

	private View rootView;
	private View openLayout;
	private View openedView;
	private ImageView openedMoreButton;
	private ImageView closeButton;
	private ImageView openButton;
	private EarnFlowPresenter presenter;
	private int stage = 0;

	public GiftBagDialog(DialogResultCallback listener) {
		this.listener = listener;
		// The presenter keeps this dialog as its callback, so its replies arrive in handleMessage
		// below.
		presenter = new EarnFlowPresenter(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@TargetApi(14)
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_gitbag_dialog, container);
		openButton = (ImageView) view.findViewById(R.id.user_gitbag_open);
		closeButton = (ImageView) view.findViewById(R.id.user_gitbag_open_close);
		openedMoreButton = (ImageView) view.findViewById(R.id.user_gitbag_opened_more);
		openLayout = view.findViewById(R.id.user_gitbag_open_layout);
		openedView = view.findViewById(R.id.user_gitbag_opened);
		Window dialogWindow = this.getDialog().getWindow();
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getDialog().setCanceledOnTouchOutside(false);
		// ColorDrawable(0) is fully transparent, so only the inflated layout is drawn over the
		// dimmed screen.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

		dialogWindow.setGravity(Gravity.TOP);
		dialogWindow.setWindowAnimations(R.style.AnimGitbag);
		if (Build.VERSION.SDK_INT >= 14) {
			// A dim amount of 0.8 darkens whatever lies behind the dialog to 80 percent.
			dialogWindow.setDimAmount(0.8f);
		}

		rootView = view;
		rootView.setOnClickListener(this);
		openButton.setOnClickListener(this);
		openedMoreButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		return view;
	}


	public void onClick(View v) {

		// The root view has its own click listener, so taps on the backdrop are consumed here and
		// do nothing. Together with setCanceledOnTouchOutside(false), this means only the buttons
		// can close the dialog.
		if (v == rootView) {
			return;
		}
		if (v == openButton) {
			presenter.joinGitBag();
		} else if (v == openedMoreButton) {
			Router.open(AppConfig.MISSION_GUIDE_URL, getActivity());
			listener.onDialogResult(this, 4, null);
		} else if (v == closeButton) {
			listener.onDialogResult(this, 4, null);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 5 is the only success case: it hides the open layout and shows the opened view.
		// Code 9999 shows the network toast, and every other code, including server error codes,
		// shows the generic error toast.
		switch (msg.what) {
			case 5:
				openLayout.setVisibility(View.GONE);
				openedView.setVisibility(View.VISIBLE);
				break;
			case 9999:
				ToastUtils.showShortResId(R.string.network_error);
				break;
			default:
				ToastUtils.showShortResId(R.string.toast_unknown_error);
				break;
		}
	}
}
