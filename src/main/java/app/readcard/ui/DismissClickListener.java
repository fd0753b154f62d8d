package app.readcard.ui;

import android.view.View;

import app.readcard.ui.ReadCardFragment.DialogBridge;

/**
 * 关闭按钮点击监听器
 * 点击后关闭NFC提示对话框
 */
public class DismissClickListener implements View.OnClickListener {
    
    /** 所属的对话框桥接对象：用于访问外部类的dialog变量 */
    public final DialogBridge owner;

    /**
     * 构造函数
     * 
     * @param owner 所属的对话框桥接对象
     */
    public DismissClickListener(DialogBridge owner) {
        // Clicks reach the dialog through owner.fragment, so owner.fragment.nfcTipDialog must be set before
        // this button can be clicked.
        this.owner = owner;
    }

    /**
     * 点击事件处理
     * 关闭NFC提示对话框
     * 
     * @param view 被点击的视图
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // 通过owner访问外部类的dialog，关闭对话框
        owner.fragment.nfcTipDialog.dismiss();
    }
}
