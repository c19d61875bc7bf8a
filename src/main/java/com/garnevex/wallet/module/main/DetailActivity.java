/*
 * Shows one full-screen page picked by the "_path" extra of the launching intent. handleIntent
 * maps each known path to a title and a new fragment, sometimes passing the whole extras bundle as
 * its arguments, and swaps it into R.id.content. It runs from both onCreate and onNewIntent, so a
 * reused instance replaces its page. One path instead installs a downloaded package recorded in
 * the earn-flow table and finishes at once. currentFragment is shared with onBackPressed, which
 * ignores Back while that fragment reports it is loading.
 */
package com.garnevex.wallet.module.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.common.Loadable;
import com.garnevex.wallet.dao.EarnFlowDao;
import com.garnevex.wallet.fragment.BillBookFragment;
import com.garnevex.wallet.fragment.BookListFragment;
import com.garnevex.wallet.fragment.BuyListFragment;
import com.garnevex.wallet.fragment.EarnFlowContainerFragment;
import com.garnevex.wallet.fragment.ExchangeContainerFragment;
import com.garnevex.wallet.fragment.FlowBookListFragment;
import com.garnevex.wallet.fragment.FlowCardBookFragment;
import com.garnevex.wallet.fragment.GiftFragment;
import com.garnevex.wallet.fragment.HelpCenterFragment;
import com.garnevex.wallet.fragment.InviteCodeFragment;
import com.garnevex.wallet.fragment.MyBooksFragment;
import com.garnevex.wallet.fragment.MyFlowCardContainerFragment;
import com.garnevex.wallet.fragment.MyPocketFragment;
import com.garnevex.wallet.fragment.PacketListFragment;
import com.garnevex.wallet.fragment.RechargeFragment;
import com.garnevex.wallet.fragment.RegisterFragment;
import com.garnevex.wallet.fragment.TicketFragment;
import com.garnevex.wallet.fragment.UnderBuildFragment;
import com.garnevex.wallet.model.OrderDetail;
import com.garnevex.wallet.model.db.EarnFlowItemModel;
import com.garnevex.wallet.module.pay.AlipayTask;
import com.garnevex.wallet.module.user.list.NotificationFragment;
import com.garnevex.wallet.util.Logger;

import java.io.File;

public class DetailActivity extends TitleBarActivity implements AlipayTask.AlipayCallback {
    
    private FragmentManager fragmentManager;
    /**
     * The page now on screen. It is null when the path matched nothing or was handled without a
     * page, and onBackPressed then always falls through to the default behaviour.
     */
    private Fragment currentFragment;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        
        // setContentView has already fired onContentChanged, so fragmentManager is set before
        // handleIntent uses it.
        handleIntent(getIntent());
    }
    
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Set here rather than in onCreate so the manager exists as soon as setContentView
        // returns, which is before handleIntent runs.
        this.fragmentManager = getSupportFragmentManager();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
    
    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras nothing is replaced, so a reused instance keeps showing its previous
        // page.
        if (bundle == null)
            return;

        // Cleared first so a path without a page cannot leave a stale fragment for onBackPressed
        // to consult, even though the old view stays in the container.
        currentFragment = null;
        String path = bundle.getString("_path");
        switch (path) {
            case "/test":
                OrderDetail orderDetail = (OrderDetail) bundle.getSerializable("_data");
                break;
            case "/earnFlow":
                setAbTitle(getString(R.string.title_earn_flow));
                currentFragment = new EarnFlowContainerFragment();
                break;
            case "/exchangeList":
                setAbTitle(getString(R.string.title_exchange_list));
                currentFragment = new ExchangeContainerFragment();
                // Cases that call setArguments give the fragment every extra of the intent,
                // "_path" included. The other cases' fragments get no arguments.
                currentFragment.setArguments(bundle);
                break;
            case "/buyList":
                setAbTitle(getString(R.string.title_buy_list));
                currentFragment = new BuyListFragment();
                break;
            case "/send":
                setAbTitle(getString(R.string.title_send));
                currentFragment = new GiftFragment();
                break;
            case "/historyList":
                setAbTitle(getString(R.string.title_history_list));
                currentFragment = new BookListFragment();
                break;
            case "/ticket":
                setAbTitle(getString(R.string.title_flow_ticket));
                currentFragment = new TicketFragment();
                break;
            case "/packet":
                setAbTitle(getString(R.string.title_packet));
                currentFragment = new PacketListFragment();
                break;
            case "/notification":
                setAbTitle(getString(R.string.title_notification));
                currentFragment = new NotificationFragment();
                break;
            case "/inviteCode":
                setAbTitle(getString(R.string.title_invitecode));
                currentFragment = new InviteCodeFragment();
                currentFragment.setArguments(bundle);
                break;
            case "/myflow_card":
                setAbTitle(getString(R.string.title_my_flow_card));
                currentFragment = new MyFlowCardContainerFragment();
                currentFragment.setArguments(bundle);
                break;
            case "/recharge":
                setAbTitle(getString(R.string.title_recharge_coin));
                currentFragment = new RechargeFragment();
                currentFragment.setArguments(bundle);
                break;
            case "/help":
                setAbTitle(getString(R.string.title_help_center));
                currentFragment = new HelpCenterFragment();
                currentFragment.setArguments(bundle);
                break;
            case "/flowcardbook":
                setAbTitle(getString(R.string.title_flow_card_book));
                currentFragment = new FlowCardBookFragment();
                currentFragment.setArguments(bundle);
                break;
            case "/flowbook":
                setAbTitle(getString(R.string.title_flow_book));
                currentFragment = new FlowBookListFragment();
                currentFragment.setArguments(bundle);
                break;
            case "/billbook":
                setAbTitle(getString(R.string.title_bill_book));
                currentFragment = new BillBookFragment();
                currentFragment.setArguments(bundle);
                break;
            case "/coinbook":
                setAbTitle(getString(R.string.title_coin_book));
                currentFragment = new MyBooksFragment();
                currentFragment.setArguments(bundle);
                break;
            case "/myPocket":
                setAbTitle(getString(R.string.title_my_pocket));
                currentFragment = new MyPocketFragment();
                break;
            case "/underBuild":
                setAbTitle("流量购");
                currentFragment = new UnderBuildFragment();
                break;
            case "/notificationDeal":
                // finish() only schedules the close, so the transaction below still commits. It is
                // empty because currentFragment stayed null.
                installFromNotification(bundle);
                finish();
                break;
            case "/mybinding":
                setAbTitle("绑定手机");
                currentFragment = new RegisterFragment();
                currentFragment.setArguments(bundle);
                break;
            default:
                Logger.debug("LOG", "DetailActivity -- invalid path: " + path);
                break;
        }

        // The transaction is committed even when nothing was added, which gives an empty commit
        // for unmatched paths.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.replace(R.id.content, currentFragment);
        }
        transaction.commit();
    }
    
    private void installFromNotification(Bundle bundle) {
        try {
            // The id arrives as a string extra. A missing or non-numeric value throws here, the
            // catch absorbs it, and nothing is installed.
            long id = Long.parseLong(bundle.getString("id"));
            EarnFlowItemModel item = EarnFlowDao.getById(id);
            
            if (item != null) {
                // the description holds the path of the downloaded apk
                final File downloadFile = new File(item.getDesc());
                // Installation happens only when the stored participate count is exactly -3 and
                // the file named by the description is still on disk. Otherwise the method does
                // nothing.
                if (item.getParticipateCount() == -3 && downloadFile.exists()) {
                    installApk(downloadFile);
                }
            }
        } catch (Exception e) {
            // Every failure is only printed, and the caller still finishes the activity.
            e.printStackTrace();
        }
    }
    
    private void installApk(File file) {
        Intent intent = new Intent();
        // The installer opens in its own task, separate from this activity, which finishes
        // straight after starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        
        // A file URI with the package-archive MIME type lets the system package installer claim
        // the VIEW intent.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }


    /**
     * Both payment callbacks are empty, so payment results have no effect on this screen.
     */
    @Override
    public void onAlipaySuccess(OrderDetail orderDetail) {
    }

    @Override
    public void onAlipayFail(int code, String msg) {
    }
    
    @Override
    public void onBackPressed() {
        // If the current page implements Loadable and is busy, Back does nothing. In every other
        // case, including a null page, the normal back handling runs.
        if (currentFragment instanceof Loadable && ((Loadable) currentFragment).isLoading()) {
            // back press is ignored while the fragment is loading
        } else super.onBackPressed();
    }

}
