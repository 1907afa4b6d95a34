/*
 * Full-screen consent dialog that cannot be cancelled, built from the custom_dialog layout.
 * Callers set the button texts, the listeners and the message with the setters before showing it,
 * because onCreate reads those fields when the dialog is first created. Each button runs its
 * listener and then dismisses the dialog. A button without text is hidden, and the message is
 * rendered from HTML with clickable links.
 */
package com.torneto.snakeonscreen.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torneto.snakeonscreen.R;

public class ConsentDialog extends Dialog {
    String cancelText, confirmText;
    String messageHtml, footerText;
    View.OnClickListener confirmListener, cancelListener;
    TextView messageView;

    public ConsentDialog(Activity activity) {
        super(activity);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmText = text;
        confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        Window window = getWindow();
        // The transparent window background leaves only the layout's own views visible over the
        // full screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The back key and outside taps cannot close the dialog, so only the buttons end it.
        setCancelable(false);

        Button confirm = (Button) findViewById(R.id.dialog_btn_ok);

        if (confirmText != null) {
            confirm.setText(confirmText);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before dismiss, while the dialog is still showing.
                    confirmListener.onClick(view);
                    ConsentDialog.this.dismiss();
                }
            });
        } else confirm.setVisibility(View.GONE);

        Button cancel = (Button) findViewById(R.id.dialog_btn_cancel);
        if (cancelText != null) {
            cancel.setText(cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelListener.onClick(view);
                    ConsentDialog.this.dismiss();
                }
            });
            // The cancel button is shown as underlined text.
            cancel.setPaintFlags(cancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else
            cancel.setVisibility(View.GONE);

        if (messageHtml != null) {
            messageView = (TextView) findViewById(R.id.dialog_msg);
            // LinkMovementMethod makes links in the HTML message respond to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setText(Html.fromHtml(messageHtml));
        }

        if (footerText != null) {
            TextView bottom = (TextView) findViewById(R.id.dialog_msg_bottom);
            bottom.setText(footerText);
        }
    }

    public void setMessage(String htmlMessage, String bottom) {
        this.messageHtml = htmlMessage;
        footerText = bottom;
    }
}
