/*
 * Lists the user's packets in a paged list with pull-to-refresh, and opens a share popup when a
 * packet is clicked. initViews first asks PacketListPresenter for the cached list and then starts
 * a network refresh. The presenter answers through handleMessage, which replaces or appends the
 * adapter's items, sets the list's load-more state and swaps the header image for an empty or
 * filled one. Reaching the end of the list calls canLoadMore, which requests the next page unless
 * one is already loading.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.RecordPage;
import com.garnevex.wallet.model.ShareContent;
import com.garnevex.wallet.model.ShareReward;
import com.garnevex.wallet.module.packet.PacketListAdapter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.presenter.PacketListPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.view.EndlessListView;
import com.umeng.socialize.controller.UMSocialService;

import org.common.os.handler.HandlerCallback;

public class PacketListFragment extends ViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, PacketListAdapter.ItemClickListener, EndlessListView.OnLoadMoreListener, HandlerCallback {
    private PacketListAdapter adapter;
    private ImageView packetImage;
    private EndlessListView packetList;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyButton;
    private View emptyView;
    /**
     * Set in onAttach; the share popup and both share listeners use it as their context, which is
     * why it is package-visible.
     */
    Activity activity;
    private StatisticsPresenter tracker = new StatisticsPresenter();
    private PacketListPresenter loader = new PacketListPresenter(this);
    private UserUtils userSession = UserUtils.getInstance();
    /**
     * Social-share controller that ShareWeixinListener and ShareCircleListener post through.
     */
    UMSocialService shareService = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected int getLayoutId() {
        return R.layout.packet_list;
    }

    @Override
    protected void initViews(View view) {
        packetImage = (ImageView) view.findViewById(R.id.packet_list_image);
        packetList = (EndlessListView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.empty_packet_list);
        emptyButton = (TextView) emptyView.findViewById(R.id.packet_empty_btn);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.packet_list_swipelayout);
        // Spinner starts 30 px above the top and settles 128 px down, with the offset scaled.
        refreshLayout.setProgressViewOffset(true, -30, 128);
        refreshLayout.setOnRefreshListener(this);
        adapter = new PacketListAdapter(getLayoutInflater(null), this);
        packetList.setOnLoadMoreListener(this);
        // The empty view shows only while the adapter has no items; its button leads to sign-in.
        packetList.setEmptyView(emptyView);
        packetList.setAdapter(adapter);
        emptyButton.setOnClickListener(this);

        // Cached data is requested before the network refresh so the list can fill before the
        // network answer arrives.
        loader.loadListFromCache(userSession.getToken());

        // The spinner is switched on by hand because calling onRefresh directly does not show the
        // layout's indicator.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    @Override
    public boolean canLoadMore() {
        // a page is already being loaded
        if (loader.isLoading()) {
            return false;
        }
        loader.loadMore(userSession.getToken(), null);
        return true;
    }

    @Override
    public void onRefresh() {
        // The result arrives later in handleMessage.
        loader.refresh(userSession.getToken(), null);
    }

    @Override
    public void handleMessage(Message msg) {
        // A message with arg1 equal to 1 leaves the spinner as it is; every other result stops it.
        if (msg.arg1 != 1) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            case PacketListPresenter.TYPE_REFRESH:
                final RecordPage rewardPage = (RecordPage) msg.obj;
                final int currentPage = rewardPage.getCurrentPage();
                final int totalPages = rewardPage.getPages();
                final Bundle bundle = msg.peekData();
                final String action = bundle.getString("action");
                // On the last page STATE_NO_MORE stops further page requests. For example, page 3
                // of 3 stops, while page 2 of 3 goes idle so scrolling can load page 3.
                if (currentPage == totalPages) {
                    packetList.setState(EndlessListView.STATE_NO_MORE);
                } else {
                    packetList.setState(EndlessListView.STATE_IDLE);
                }
                // Action "refresh" replaces the items; any other action is appended after what is
                // already shown.
                if (action.equals("refresh")) {
                    adapter.clear();
                }
                adapter.addPackets(rewardPage.getItems());
                adapter.notifyDataSetChanged();
                break;
            // Any other message type counts as a failed request: the list returns to idle so
            // another load can start, and a network error toast shows.
            default:
                packetList.setState(EndlessListView.STATE_IDLE);
                ToastUtils.showShortResId(R.string.network_error);
                break;
        }
        // Runs after every message, failures included, so the header image always follows the
        // current item count.
        updateEmptyImage();
    }

    private void updateEmptyImage() {
        if (adapter.getCount() > 0) {
            packetImage.setImageResource(R.drawable.packet_top);
        } else {
            packetImage.setImageResource(R.drawable.packet_top_no);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty view's button is registered with this listener.
        if (v == emptyButton) {
            Router.open(userSession.getUrlSignin(), getActivity());
        }

    }

    @Override
    public void onPacketClick(ShareReward shareReward) {
        // Registers two WeChat handlers with the share SDK: this one for chat, and the next, with
        // setToCircle(true), for moments.
        com.umeng.socialize.weixin.controller.UMWXHandler addto2 = new com.umeng.socialize.weixin.controller.UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        addto2.addToSocialSDK();
        com.umeng.socialize.weixin.controller.UMWXHandler addto = new com.umeng.socialize.weixin.controller.UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        addto.setToCircle(true);
        addto.addToSocialSDK();

        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View contenView = layoutInflater.inflate(R.layout.dialog_share, null);
        // Full-screen and focusable, so the popup takes touches and the Back key until it is
        // dismissed.
        final PopupWindow popupWindow = new PopupWindow(contenView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even an empty one, is what lets PopupWindow react to outside
        // touches and Back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // 显示在中央
        popupWindow.showAtLocation(refreshLayout, Gravity.CENTER, 0, 0);

        final TextView textView = (TextView) contenView.findViewById(R.id.dialog_share_title);
        textView.setText(shareReward.getShareText());
        final LinearLayout weixinButton = (LinearLayout) contenView.findViewById(R.id.dialog_share_weixin);
        final LinearLayout circleButton = (LinearLayout) contenView.findViewById(R.id.dialog_share_circle);
        final ShareContent shareContent = new ShareContent();
        String shareTitle = shareReward.getShareTitle();
        // A blank share title falls back to the app name.
        if (PhoneUtils.isBlank(shareTitle)) {
            shareTitle = getString(R.string.app_name);
        }
        shareContent.setTitle(shareTitle);
        shareContent.setContent(shareReward.getShareText());
        shareContent.setUrl(shareReward.getUrl());
        shareContent.setImg(shareReward.getShareImage());

        weixinButton.setOnClickListener(new ShareWeixinListener(PacketListFragment.this, shareContent));
        circleButton.setOnClickListener(new ShareCircleListener(PacketListFragment.this, shareContent));

        final RelativeLayout parentPanel = (RelativeLayout) contenView.findViewById(R.id.dialog_share_parent);
        // Tapping the full-screen backdrop closes the popup; the two share buttons' listeners do
        // not dismiss it.
        parentPanel.setOnClickListener(new PopupDismissListener(PacketListFragment.this, popupWindow));
    }
}
