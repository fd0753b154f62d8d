package app.readcard.ui;

import android.content.Intent;
import android.view.View;

import app.readcard.ui.ReadCardFragment.DialogBridge;

/**
 * NFC设置按钮点击监听器
 * 点击后跳转到系统NFC设置界面
 */
public class NfcSettingsClickListener implements View.OnClickListener {
    
    /** 所属的对话框桥接对象 */
    public final DialogBridge owner;

    /**
     * 构造函数
     * 
     * @param owner 所属的对话框桥接对象
     */
    public NfcSettingsClickListener(DialogBridge owner) {
        // owner.fragment starts the settings activity. This click does not dismiss the dialog, so it
        // is still open when the user comes back.
        this.owner = owner;
    }

    /**
     * 点击事件处理
     * 跳转到系统NFC设置界面
     * 
     * @param view 被点击的视图
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // 创建跳转NFC设置的Intent
        Intent intent = new Intent("android.settings.NFC_SETTINGS");
        // 启动系统设置界面
        this.owner.fragment.startActivity(intent);
    }
}
