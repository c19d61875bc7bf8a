/*
 * Lets the user redeem a ticket code and lists exchange offers below the form as paged banners.
 * The EarnFlowPresenter loads pages with refresh and loadMore and sends the code on submit. All
 * replies arrive in handleMessage. For a page it fills the adapter; for an exchange result it
 * announces the account change, clears the input and routes to the result page. Tapping a banner
 * opens the URL that item carries.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.LabelValue;
import com.garnevex.wallet.model.db.EarnFlowItemModel;
import com.garnevex.wallet.model.response.EarnFlowPage;
import com.garnevex.wallet.presenter.EarnFlowPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.AspectRoundedImageView;
import com.garnevex.wallet.view.EndlessListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.common.os.handler.HandlerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 流量券兑换碎片
 */
public class TicketFragment extends ViewFragment
implements View.OnClickListener, EndlessListView.OnLoadMoreListener, HandlerCallback {

	private StatisticsPresenter tracker = new StatisticsPresenter();
	private EditText ticketInput;//文本框
	private TextView submitButton;//按钮
	
	private EndlessListView listView;//(内置分页)
	
	private ImageLoader imageLoader;//加载图片基于UIL
	private DisplayImageOptions displayOptions;//显示效果
	private TicketAdapter adapter;//简单的适配器
	
	private EarnFlowPresenter ticketPresenter;//presenter对象
	private ProgressDialog progressDialog;//进度条Dialog
	/**
	 * Kept from onAttach for sending the account broadcast in handleMessage.
	 */
	private Activity activity;//Activity对象
	//初始化:加载图片/显示效果/Presenter对象
	{
		// Runs in the instance initializer, before any lifecycle call, so the presenter and image
		// options exist when initViews first uses them.
		imageLoader = ImageLoader.getInstance();
		ticketPresenter = new EarnFlowPresenter(this);
		// Banners are cached in memory and on disk, and the default banner is shown while loading,
		// for an empty URI and on failure.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.default_banner)
				.showImageForEmptyUri(R.drawable.default_banner)
				.showImageOnFail(R.drawable.default_banner).build();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	protected void initViews(View rootView) {
		ticketInput = (EditText)rootView.findViewById(R.id.ticket_form);//文本框
		submitButton = (TextView)rootView.findViewById(R.id.ticket_submit);//按钮
		listView = (EndlessListView)rootView.findViewById(android.R.id.list);
		View emptyView = rootView.findViewById(R.id.empty_activity);
		adapter = new TicketAdapter();//适配器
		//内置的分页
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		// The adapter itself handles clicks, since it owns the items list the position refers to.
		listView.setOnItemClickListener(adapter);
		listView.setOnLoadMoreListener(this);
		submitButton.setOnClickListener(this);
		
		// 刷新
		ticketPresenter.refresh(5, null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_ticket;
	}
	
	// 提交兑换对象
	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			exchangeTicket();//兑换
		}
	}
	
	// 提交兑换
	private void exchangeTicket() {
		String ticketCode = ticketInput.getText().toString().trim();
		// An empty or all-space code shows a hint and sends nothing; only a non-empty trimmed code
		// starts the exchange, with a progress dialog.
		if (TextUtils.isEmpty(ticketCode)) {
			ToastUtils.showShort("请输入券号");
		} else {
			progressDialog = ViewUtils.showProgressDialog(getActivity(), null, "正在兑换，请稍候...");
			ticketPresenter.exchangeTicket(ticketCode);//调用加载任务
		}
	}

	// 处理返回
	@Override
	public void handleMessage(Message msg) {
		// The dialog is dismissed on every reply, including page replies that never opened it.
		ViewUtils.dismissDialog(progressDialog);//关闭进度条Dialog
		switch (msg.what) {
		case 1:
			EarnFlowPage pageResult = (EarnFlowPage) msg.obj;
			int currentPage = pageResult.getCurrentPage();
			int totalPages = pageResult.getPages();
			// 根据有没有更多页，设置EndlessListView的状态
			String action = msg.peekData().getString("action");
			// When the current page equals the page count, for example 2 of 2, the list stops
			// asking for more; otherwise it stays idle for the next scroll.
			if (currentPage == totalPages) {
				listView.setState(EndlessListView.STATE_NO_MORE);
			} else {
				listView.setState(EndlessListView.STATE_IDLE);
			}
			// A "refresh" action clears the rows before this page is added; any other action
			// appends.
			if (action.equals("refresh")) {
				adapter.clearItems();
			}
			adapter.addItems(pageResult.getItems());
			adapter.notifyDataSetChanged();
			break;
		case 3:
			// 通知账户变化
			activity.sendBroadcast(new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED"));//发送广播:账户发生改变
			// 清空输入框
			ticketInput.setText("");
			// The broadcast and the cleared input happen before this null check, so they occur
			// even when the reply carries no ticket.
			LabelValue ticket = (LabelValue)msg.obj;
			if(ticket == null){
				ToastUtils.showShortResId(R.string.api_ticket_fail);
				Logger.error("LOG", "FlowTicketFragment: TicketModel is null.");
				break;
			}
			// The label, value and weight fill the creator, title and flow query values, the same
			// keys TicketResultFragment reads from its arguments.
			Router.open("com.garnevex.wallet://sec/ticketResult"
					+ "?creator=" + ticket.getLabel()
					+ "&title=" + ticket.getValue()
					+ "&flow=" + ticket.getWeight(), getActivity());
			break;
		case 9999:
			ToastUtils.showShortResId(R.string.api_network_timeout);
			break;
		default:
			ToastUtils.showShortResId(R.string.api_ticket_fail);
			break;
		}
	}

	/**
	 * Declines while a request runs, so scrolling can't start a second load; otherwise asks for
	 * the next page and returns true.
	 */
	@Override
	public boolean canLoadMore() {
		if (ticketPresenter.isLoading()) {
			return false;
		} else {
			ticketPresenter.loadMore(3, null);
			return true;
		}
	}
	
	/**
	 * Holds all banners loaded so far and opens an item's URL on click.
	 */
	public class TicketAdapter 
	extends BaseAdapter 
	implements AdapterView.OnItemClickListener {
		
		private LayoutInflater inflater;
		private List<EarnFlowItemModel> items;
		
		{
			// Uses getActivity(), so the adapter must be created after the fragment is attached,
			// as it is in initViews.
			inflater = LayoutInflater.from(getActivity());
			items = new ArrayList<EarnFlowItemModel>();
		}
		
		public void addItems(List<EarnFlowItemModel> newItems){
			items.addAll(newItems);
		}
		
		public void clearItems(){
			items.clear();
		}
	
		@Override
		public int getCount() {
			return items.size();
		}
	
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// Every item reports id 0; clicks go by position instead.
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a new row gets a holder; bindView reads it from the tag of new and recycled
			// rows alike.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_exchange_activity, null);
				ViewHolder holder = new ViewHolder();
				holder.banner = (AspectRoundedImageView)convertView.findViewById(R.id.banner);
				convertView.setTag(holder);
			}
			bindView(convertView, items.get(position));
			return convertView;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Router.open(items.get(position).getUrl(), getActivity());
		}
		
		// 包装视图
		private void bindView(View rootView, EarnFlowItemModel item) {
			ViewHolder holder = (ViewHolder)rootView.getTag();
			// 应用Banner
			String banner = item.getImg();
			Integer width = item.getImgW();
			Integer height = item.getImgH();
			// Width and height are applied only when both are non-zero; with either at 0 the
			// view's sizes are left as they were.
			if (width.intValue() != 0 && height.intValue() != 0) {
				holder.banner.setImageWidth(width);
				holder.banner.setImageHeight(height);
			}
			// The image loads asynchronously with the cache and placeholder options from the
			// initializer.
			imageLoader.displayImage(banner, holder.banner, displayOptions);
		}
		
		// 内部使用视图Holder
		class ViewHolder {
			public AspectRoundedImageView banner;
		}
	}
}
