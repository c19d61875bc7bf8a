package com.garnevex.wallet.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框的帮助类, 主要是用于做一些弹出式通知的控件显示
 */
public class DialogHelper {
    //全局对话框
    private static AlertDialog.Builder builder;

    /**
     * 初始化对话框
     */
    public static void initBuilder(Context context) {
        // Only replaces the shared builder; showConfirmDialog always creates its own.
        builder = new AlertDialog.Builder(context);
    }

    /**
     * 显示确认对话框
     *
     * @param context              应用的上下文
     * @param title                标题
     * @param message              需要显示的信息
     * @param confirm              确认
     * @param confirmClickListener 确认按钮监听
     * @param cancel               取消按钮
     * @param cancelClickListener  取消按钮点击监听
     */
    public static void showConfirmDialog(Context context, String title, String message, String confirm,
                                  DialogInterface.OnClickListener confirmClickListener,
                                  String cancel,
                                  DialogInterface.OnClickListener cancelClickListener) {
        // A new builder on every call means the dialog always uses the given context. That context
        // must be able to show windows, such as an Activity.
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(confirm, confirmClickListener);
        builder.setNegativeButton(cancel, cancelClickListener);
        builder.create().show(); //显示
    }

}
