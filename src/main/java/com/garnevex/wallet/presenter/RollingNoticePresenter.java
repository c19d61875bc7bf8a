/*
 * Keeps a set of rolling notices ordered by expiry and sends them one at a time to the listener as
 * message what 2. The constructor fills the set with random notices up to MAX_NOTICES. run loops
 * on whatever thread calls it. Each pass drops expired notices from the front, refills the set and
 * sends the notice at displayIndex. It then waits in 500 ms steps up to WAIT_LIMIT_SECONDS times
 * AppConfig.MILLIS_PER_SECOND, or until addNotice sets wakeSignal. addNotice adds a notice with
 * the current user's masked number and points displayIndex at the end of the set.
 */
package com.garnevex.wallet.presenter;

import android.os.Message;

import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.UserUtils;
import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

/**
 * Rolling Notice Presenter
 */
public class RollingNoticePresenter extends BasePresenter implements Runnable {

    public static final int TYPE_COIN = 0;
    public static final int TYPE_TRAFFIC = 1;

    public static final int TYPE_RESERVED = 2;

    /** 最大广播队列长度 */
    private static final int MAX_NOTICES = 15;
    /** 无广播时候等待时长 */
    private static final int WAIT_LIMIT_SECONDS = 20;
    /** 过期时间 */
    private static final int NOTICE_TTL_SECONDS = 180;

    public static RollingNoticePresenter INSTANCE = null;

    /** 广播消息模板 */
    private static final HashMap<Integer, String> MESSAGE_TEMPLATES;

    /** 广播中获取较高星币数量 */
    private static final int[] COIN_AMOUNTS = {250, 500, 1500, 5000};

    /** 广播中获取较小星币数量 */
    private static final int[] SMALL_AMOUNTS = {10, 50};
    /** 广播中获取流量数量 */
    private static final int[] TRAFFIC_AMOUNTS = {30, 50, 80, 100, 300, 1024};

    /** 用户号码3位运营商详细前缀 */
    private static final int[] CARRIER_PREFIXES = {134, 135, 136, 137, 138, 139, 147, 150, 151, 152, 157, 158, 159, 182, 183, 187, 188,
            130, 131, 132, 155, 156, 185, 186, 145, 133, 153, 180, 189};

    static {
        MESSAGE_TEMPLATES = new MessageTemplates();
    }

    private boolean running = true;
    private boolean wakeSignal = false;
    /**
     * Position, in expiry order, of the next notice to send; it wraps from 14 back to 0. Pruning
     * decrements it once per removed notice, so it keeps pointing at the same notice.
     */
    private int displayIndex = 0;
    /** 过期时间按照从小到大排序，最早的在最前面 */
    private TreeSet<Notice> notices = new TreeSet(new NoticeComparator(this));

    public RollingNoticePresenter(HandlerCallback callback) {
        super(callback);
        fillNotices();
    }

    /**
     * Created on the first call only. Later calls return the same instance and ignore their
     * callback.
     */
    public static RollingNoticePresenter getInstance(HandlerCallback callback) {
        if (null != INSTANCE) return INSTANCE;
        INSTANCE = new RollingNoticePresenter(callback);
        return INSTANCE;
    }

    /**
     * 仅返回当前实例
     */
    public static RollingNoticePresenter currentInstance() {
        return INSTANCE;
    }

    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
    }

    /** 停止滚动线程 */
    public void stop() {
        this.running = false;
    }

    @Override
    public void run() {
        while (this.running) {
            //清理过期
            try {
                synchronized (this) {
                    Iterator<Notice> iterator = notices.iterator();
                    while (iterator.hasNext()) {
                        Notice notice = iterator.next();
                        // The set is ordered by expiry, so the first notice that has not expired
                        // ends the scan.
                        if (notice.expiresAt.before(new Date())) {
                            //清理过期
                            if (--displayIndex < 0) {
                                displayIndex = 0;
                            }
                            iterator.remove();
                        } else {
                            break;
                        }
                    }
                }
                //补充最小长度
                this.fillNotices();
                //发送
                emitCurrentNotice();
                //休眠
                int duration = 0;
                // wakeSignal is checked every 500 ms, so addNotice cuts the wait short within
                // about half a second.
                while (duration < (WAIT_LIMIT_SECONDS * AppConfig.MILLIS_PER_SECOND) && !wakeSignal) {
                    Thread.sleep(500L);
                    duration = duration + 500;
                }
                if (wakeSignal) wakeSignal = false;
            } catch (InterruptedException e) {
                // An interrupt only ends the current wait. The loop continues until stop sets
                // running to false.
                e.printStackTrace();
            }
        }
    }

    /**
     * 填充广播
     */
    private void fillNotices() {
        int count = this.notices.size();
        // Adds MAX_NOTICES minus the current size, for example 3 random notices when 12 remain
        // after pruning.
        for (int i = count; i < MAX_NOTICES; i++) {
            this.addRandomNotice();
        }
    }

    /**
     * 生成过期时间
     */
    private Date expiryAfter(int expiresIn) {
        Date current = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(current);
        // Calendar.add keeps the milliseconds, so the expiry falls exactly expiresIn seconds after
        // now.
        calendar.add(Calendar.SECOND, expiresIn);
        return calendar.getTime();
    }

    public void addNotice(Integer type, int amount) {
        UserUtils userUtils = UserUtils.getInstance();
        String user = userUtils.getCellphone();
        //是否存在手机号码
        if (PhoneUtils.isBlank(user)) {
            user = "游客" + UserUtils.getInstance().getCustomerId();
        }

        // Keeps the first three characters and everything from index 7 on; for example,
        // 13800001234 becomes 138****1234.
        String phone = user.substring(0, 3) + "****" + user.substring(7);
        // type must be 0 or 1, the only keys with a template.
        String message = this.MESSAGE_TEMPLATES.get(type);
        String text = String.format(message, phone, amount);

        Notice notice = new Notice();
        notice.text = text;
        notice.expiresAt = expiryAfter(NOTICE_TTL_SECONDS);

        //超出最多限制
        if (this.notices.size() >= MAX_NOTICES) {
            synchronized (this) {
                this.notices.pollFirst();
            }
        }

        synchronized (this) {
            this.notices.add(notice);
        }

        //唤醒
        this.displayIndex = MAX_NOTICES - 1;
        wakeSignal = true;
    }

    /**
     * 生成一条随机的广播
     */
    public void addRandomNotice() {
        int prefixIndex = 0, lastDigits = 0, type = 0;
        Random random = new Random();

        String user;

        //获取运营商前缀
        prefixIndex = random.nextInt(CARRIER_PREFIXES.length);
        //中间生成4位数字
        lastDigits = random.nextInt(8999) + 1000;
        //拼接
        user = CARRIER_PREFIXES[prefixIndex] + "****" + lastDigits;
        //获取类型
        type = random.nextInt(2);
        //获取数量
        int amount = randomAmount(type);

        String message = this.MESSAGE_TEMPLATES.get(type);
        String text = String.format(message, user, amount);

        Notice notice = new Notice();
        notice.text = text;
        notice.expiresAt = expiryAfter(NOTICE_TTL_SECONDS);

        synchronized (this) {
            this.notices.add(notice);
        }
    }

    /**
     * 生成随机奖励数量
     */
    public int randomAmount(int type) {
        int index = 0, amount = 0;

        Random random = new Random();

        switch (type) {
            case RollingNoticePresenter.TYPE_COIN:
                // (5 + 0..44) * 10 gives 50 to 490 in steps of 10.
                amount = (5 + random.nextInt(50 - 5)) * 10;
                break;
            case RollingNoticePresenter.TYPE_TRAFFIC:
                index = random.nextInt(TRAFFIC_AMOUNTS.length);
                amount = TRAFFIC_AMOUNTS[index];
                break;
            default:
                amount = 100;
        }

        return amount;
    }

    private void emitCurrentNotice() {
        synchronized (this) {
            int index = 0;
            Iterator<Notice> iterator = this.notices.iterator();
            while (iterator.hasNext()) {
                Notice notice = iterator.next();
                // If displayIndex is at or past the set's size, nothing is sent this pass.
                if (index++ == displayIndex) {
                    String text = " " + notice.text + "                                ";
                    Message msg = obtainMessage();
                    msg.obj = text;
                    msg.what = 2;
                    msg.arg1 = 1;
                    long now = new Date().getTime();
                    long until = notice.expiresAt.getTime();
                    // Minutes since the notice was made, because until is the creation time plus
                    // the TTL. The cast applies before the integer divisions, so a notice 150 s
                    // old gives 150000 / 1000 / 60 = 2.
                    msg.arg2 = (int) (now + (NOTICE_TTL_SECONDS * 1000) - until) / 1000 / 60;
                    msg.sendToTarget();

                    // Advances to the next notice, going back to 0 after the last one.
                    if (++displayIndex >= MAX_NOTICES) {
                        displayIndex = 0;
                    }

                    break;
                }
            }
        }
    }

    class Notice {
        private String text;
        Date expiresAt;
        final long madeAt = System.nanoTime();
    }
}
