/*
 * A dialog for typing a live-room chat message, pinned to the bottom of the screen with the
 * keyboard raised. Both the send button and the keyboard's send action call send, which passes the
 * trimmed text to ChatHelper.sendGroupMsg, clears the field and closes the dialog. The ChatHelper
 * passed to the constructor is the only way messages leave this dialog.
 */
package com.renvolio.vt.skzg.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.presenters.ChatHelper;

/**
 * 直播间发言输入框，发送交给 ChatHelper.sendGroupMsg
 */
public class InputTextMsgDialog extends Dialog {

    private ChatHelper chatHelper;
    private EditText edtTxtInputMsg;
    private Button btnInputMsgSend;

    public InputTextMsgDialog(Context context, @StyleRes int theme, ChatHelper chatHelper) {
        super(context, theme);
        this.chatHelper = chatHelper;
        // The content view must be set before findViewById, or both lookups return null.
        setContentView(R.layout.view_input_text_msg_dialog);
        edtTxtInputMsg = (EditText) findViewById(R.id.edtTxtInputMsg);
        btnInputMsgSend = (Button) findViewById(R.id.btnInputMsgSend);

        // 贴底显示并弹出键盘
        getWindow().setGravity(Gravity.BOTTOM);
        // Shows the keyboard when the dialog opens and resizes the window so the bottom-pinned
        // input stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        btnInputMsgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        edtTxtInputMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
    }

    private void send() {
        // Trimmed first, so input made only of spaces does nothing and the dialog stays open.
        String msg = edtTxtInputMsg.getText().toString().trim();
        if (msg.length() == 0)
            return;
        chatHelper.sendGroupMsg(msg);
        // Cleared before dismiss, so reopening the same dialog instance starts with an empty
        // field.
        edtTxtInputMsg.setText("");
        dismiss();
    }
}
