/*
 * Builds a help page with a static FAQ list and a feedback form. initViews fills the type spinner
 * and adds one row per FAQ answer. Each row is tagged with its index, handled by
 * HelpToggleListener, and followed by a one-pixel divider. Submitting joins type and text as
 * "type:text", rejects blank or repeated messages, disables the button and sends the message
 * through MiscPresenter. handleMessage then starts a countdown on success; on failure it clears
 * the remembered message and enables the button again.
 */
package com.garnevex.wallet.fragment;

import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.presenter.MiscPresenter;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import org.common.os.handler.HandlerCallback;

public class HelpCenterFragment extends ViewFragment implements View.OnClickListener, HandlerCallback {

    private static final String[] feedbackTypes = {"建议反馈", "错误上报", "不会用", "投诉"};
    
    /**
     * Matched to faqAnswers by position, so both arrays must keep the same length and order.
     * populateHelpList walks the answers and reads each question at the same index.
     */
    private static final String[] faqQuestions = {
        "1.什么是流量购？",
        "2.下载流量购客户端并注册成为用户收费吗？",
        "3.我可以用流量购做什么？",
        "4.流量购客户端支持哪些手机？",
        "5.如何注册流量购？",
        "6.什么是星币？",
        "7.怎样赚取星币？",
        "8.星币有时效性吗？",
        "9.如何用星币兑换流量？",
        "10.怎样把流量购分享给朋友？",
        "11.星币充值失败了怎么办？",
        "12.流量兑换失败了怎么办？",
        "13.如何查询赚取的星币和兑换的流量？",
        "14.客户端升级后对我有什么影响？"
    };

    /**
     * Public, so it can be read outside this class; the index kept in each row's tag selects an
     * entry here.
     */
    public static final String[] faqAnswers = {
        "流量购是一款通过完成客户端内指定任务（如：签到、下载、分享），来赚取星币，用于兑换手机流量的客户端产品。",
        "下载流量购客户端并注册为用户不收取用户任何费用，但下载过程中产生的上网流量费由手机所属运营商收取。建议您开通上网流量套餐或在wifi环境中下载本产品。",
        "您可以通过在客户端内完成指定任务，参与活动或充值等方式赚取星币，用以兑换流量。",
        "目前仅支持安卓系统的手机。",
        "点击左上角菜单图标或右滑，在菜单栏点击“点击登陆”—“注册”，根据提示填写信息，系统会向注册填写的手机号码下发一条验证码，正确输入验证码即可点击注册。联通、移动、电信手机用户均可注册。\n"
                + "若验证码发送失败，请先确认设备是否有短信拦截功能，或设备网络通信是否处于正常状态。若确认无误仍无法收到短信，请稍候再作尝试。",
        "星币是在流量购客户端内流通的货币形式，可以兑换为手机流量。星币一旦获得（包括但不限于星币充值、活动赠送、任务奖励等各种途径）则不可申请退还。",
        "通过完成指定任务、参与客户端内活动及充值等方式可赚取星币，客户端内可赚取星币的活动均有文字说明。",
        "赚取的星币在客户端内是长期有效的，但兑换的流量仅限当月有效。",
        "从首页“兑换流量”入口进入兑换页面。目前支持流量兑换的运营商有：联通、电信、移动。"
                + "星币可为本账户绑定手机号码或其它手机号码充值，兑换的流量仅限当月有效，兑换成功后，将不能取消或退还。兑换将在24小时内完成。\n"
                + "兑换成功后，如您未收到由运营商发出的订购提醒短信，您可拨打客服电话（400-555-0199）查询。",
        "点击首页右上角的菜单图标，根据提示选择分享途径后即可。您也可以通过完成新手任务分享客户端，但该任务只能进行一次分享。",
        "请检查充值星币的账户余额是否足够。如余额充足仍充值失败，请拨打客服电话（400-555-0199）咨询。",
        "如兑换失败，系统将在24小时内将星币退还到您的账号。兑换时提交的内容具备法律效力，一旦兑换成功，则出现因用户填写号码错误等原因造成的损失，将由用户自行承担。",
        "点击左上角菜单图标或右滑，在左侧菜单栏“我的钱包”下可看到流量和星币的变更记录。",
        "对用户没有任何影响。为了更好的提供服务和客户体验，我们对客户端进行了升级，升级后游戏更好玩、活动更丰富，兑换流量更便捷。"
    };
    
    /**
     * One instance serves every FAQ row. It is given this fragment, and rows are told apart by the
     * Integer tag set in populateHelpList.
     */
    private HelpToggleListener itemClickListener = new HelpToggleListener(this);
    
    private LayoutInflater inflater;
    
    Spinner typeSpinner;
    
    // 帮助列表
    private LinearLayout helpList;
    
    private EditText messageInput;
    
    TextView submitButton;
    
    /**
     * The last message sent, in "type:text" form. It starts empty and is reset to empty on
     * failure, so only an exact repeat of an accepted message is blocked.
     */
    private String lastSubmitted = "";
    
    private MiscPresenter helpPresenter;
    
    {
        pageName = "帮助中心";
        helpPresenter = new MiscPresenter(this);
    }
    
    public HelpCenterFragment() {
    }

    @Override
    protected void initViews(View root) {
        typeSpinner = (Spinner) root.findViewById(R.id.spinner_help_type);
        helpList = (LinearLayout) root.findViewById(R.id.help_list);
        submitButton = (TextView) root.findViewById(R.id.btn_submit);
        messageInput = (EditText) root.findViewById(R.id.help_message);

        submitButton.setOnClickListener(this);

        // 初始化spinner的下拉列表
        ArrayAdapter feedAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, feedbackTypes);
        feedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(feedAdapter);
        
        // Must be set before populateHelpList, which runs right after and inflates every row with
        // it.
        inflater = getLayoutInflater(null);
        
        populateHelpList();
    }
    
    private void populateHelpList() {
        int index = 0;
        for (String answer : faqAnswers) {
            String question = faqQuestions[index];
            
            // Inflated with no parent, so layout params are set explicitly right below.
            View item = inflater.inflate(R.layout.item_help_center, null);
            LinearLayout.LayoutParams listLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            listLayout.weight = 1;
            item.setLayoutParams(listLayout);
            
            TextView titleItem = (TextView)item.findViewById(R.id.help_title);
            titleItem.setText(question);
            
            // The tag holds the answer index: the third row gets 2, matching faqQuestions[2] and
            // faqAnswers[2].
            item.setTag(index);
            item.setOnClickListener(itemClickListener);
            helpList.addView(item);
            index++;
            
            View divider = new View(getActivity());
            divider.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
            helpList.addView(divider);

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_center;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            // 反馈成功
            case MiscPresenter.WHAT_FEEDBACK:
                ToastUtils.showShort("阁下的宝贵意见已经处理");
                // It starts a 60 000 ms timer with 1 000 ms ticks, which gives 60 ticks.
                new FeedbackCountDownTimer(this, 60000L, 1000L).start();
                break;
            // 反馈失败: the message counts as unsent, and the button takes taps again.
            case MiscPresenter.WHAT_RETRY:
                lastSubmitted = "";
                ToastUtils.showShortResId(R.string.toast_unknown_error);
                submitButton.setText("提交");
                submitButton.setBackgroundResource(R.drawable.selector_btn_common);
                submitButton.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The login check runs only for the submit button; when requireLogin returns false,
        // nothing is read or sent.
        if (v == submitButton && UserUtils.getInstance().requireLogin(getActivity())) {
            String type = typeSpinner.getSelectedItem().toString();
            String text = messageInput.getText().toString();

            String message = type + ":" + text;

            // Only the typed text is checked, because message always contains the type and a
            // colon; text made only of spaces is rejected here.
            if (PhoneUtils.isBlank(text.trim())) {
                ToastUtils.showShort("亲，您还没有说些什么哦");
            } else if (message.equals(lastSubmitted)) {
                ToastUtils.showShort("阁下的宝贵意见已经处理");
            } else {
                submitButton.setText("提交中");
                lastSubmitted = message;
                submitButton.setBackgroundResource(R.drawable.account_btn_getcode_gray);
                // Removing the listener ignores further taps while the request is pending; only
                // the retry case in handleMessage attaches it again.
                submitButton.setOnClickListener(null);
                // 将消息发给后台
                helpPresenter.requestFeedback(message);
            }
        }
    }
}
