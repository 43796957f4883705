/*
 * Shows a consent dialog with a title and button labels supplied by the caller. Its message is a
 * fixed text in which two titles are red, not underlined, and tappable, and each tap is passed to
 * a listener the caller supplies. The constructors only store the strings and listeners. The views
 * are inflated and wired later, in onCreate through initUI, so everything passed in is read when
 * the dialog is first shown, not when it is constructed.
 */
package com.cyvolia.xnpa.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

public class PrivateDialog extends AlertDialog {

    private Context mContext;
    private String titleStr;
    private String confirmStr;
    private String cancleStr;

    private TextView titleTextView;
    private TextView desTextView;
    private Button confirmButton;
    private Button cancleButton;

    private View.OnClickListener tapPrivateListener;
    private View.OnClickListener tapUserListener;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancleListener;

    /**
     * Matches AlertDialog(Context). The two tap listeners are called without a null check when
     * their title is tapped, so they must not be null.
     */
    public PrivateDialog(Context context, String titleStr,
                            String confirmStr, String cancleStr,
                            View.OnClickListener tapPrivateListener,
                            View.OnClickListener tapUserListener,
                            View.OnClickListener confirmListener,
                            View.OnClickListener cancleListener) {
        super(context);
        mContext = context;
        this.titleStr = titleStr;
        this.confirmStr = confirmStr;
        this.cancleStr = cancleStr;
        this.tapPrivateListener = tapPrivateListener;
        this.tapUserListener = tapUserListener;
        this.confirmListener = confirmListener;
        this.cancleListener = cancleListener;
    }

    /**
     * Same storage as the first constructor, but also passes AlertDialog whether back presses or
     * outside touches cancel the dialog, and the cancel callback.
     */
    public PrivateDialog(Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener,
                            String titleStr,
                            String confirmStr, String cancleStr,
                            View.OnClickListener tapPrivateListener,
                            View.OnClickListener tapUserListener,
                            View.OnClickListener confirmListener,
                            View.OnClickListener cancleListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        this.titleStr = titleStr;
        this.confirmStr = confirmStr;
        this.cancleStr = cancleStr;
        this.tapPrivateListener = tapPrivateListener;
        this.tapUserListener = tapUserListener;
        this.confirmListener = confirmListener;
        this.cancleListener = cancleListener;
    }

    /**
     * Same storage as the other constructors, with the given theme resource passed on to
     * AlertDialog.
     */
    public PrivateDialog(Context context, int themeResId,
                            String titleStr,
                            String confirmStr, String cancleStr,
                            View.OnClickListener tapPrivateListener,
                            View.OnClickListener tapUserListener,
                            View.OnClickListener confirmListener,
                            View.OnClickListener cancleListener) {
        super(context, themeResId);
        mContext = context;
        this.titleStr = titleStr;
        this.confirmStr = confirmStr;
        this.cancleStr = cancleStr;
        this.tapPrivateListener = tapPrivateListener;
        this.tapUserListener = tapUserListener;
        this.confirmListener = confirmListener;
        this.cancleListener = cancleListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        // Inflated without a parent, so layout params declared on the root of dialog_private are
        // not applied. This view replaces AlertDialog's default content.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_private, null);
        this.setContentView(view);

        titleTextView = view.findViewById(R.id.title);
        desTextView = view.findViewById(R.id.message);
        confirmButton = view.findViewById(R.id.confirm);
        cancleButton = view.findViewById(R.id.cancel);

        titleTextView.setText(titleStr);
        confirmButton.setText(confirmStr);
        cancleButton.setText(cancleStr);

        SpannableString spanStr = null;
        try {
            // The span offsets below are hard-coded character indices into this text: 30 to 36
            // covers 《隐私政策》 and 37 to 43 covers 《服务协议》, brackets included. Changing the wording
            // means recounting them.
            spanStr = new SpannableString("充分理解隐私政策各项条款，我们需要收集你的手机号码。你可阅读《隐私政策》和《服务协议》了解详细信息，如你同意，请点击\"同意\"");

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    System.out.println("文字");
                    tapPrivateListener.onClick(view);
                }

            };
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    System.out.println("文字");
                    tapUserListener.onClick(view);
                }
            };

            // End indices are exclusive, so each range stops at its closing bracket, index 35 and
            // index 42.
            spanStr.setSpan(clickableSpan, 30, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(clickableSpan1, 37, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Colors both titles red. The inclusive flags only decide whether text later inserted
            // at the range edges would also be colored.
            spanStr.setSpan(new ForegroundColorSpan(Color.RED), 30, 36, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(Color.RED), 37, 43, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // Removes the underline that ClickableSpan draws by default, and also sets the color
            // to red for the same ranges.
            spanStr.setSpan(new NoUnderlineSpan(), 30, 36, Spanned.SPAN_MARK_MARK);
            spanStr.setSpan(new NoUnderlineSpan(), 37, 43, Spanned.SPAN_MARK_MARK);

            // Without LinkMovementMethod the TextView does not route touches to
            // ClickableSpan.onClick, so the titles would not respond to taps.
            desTextView.setMovementMethod(LinkMovementMethod.getInstance());// 开始响应点击事件
            // Hides the background highlight that LinkMovementMethod shows on a pressed link.
            desTextView.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            Log.e("异常", e.toString());
        }

        desTextView.setText(spanStr);

        // These are plain Button listeners, not AlertDialog buttons, so a click does not dismiss
        // the dialog by itself. A null listener leaves the button with no action.
        confirmButton.setOnClickListener(confirmListener);
        cancleButton.setOnClickListener(cancleListener);

    }

    /**
     * An UnderlineSpan subclass used only for its draw-state hook: it forces red text and turns
     * underlining off within its range.
     */
    public class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.RED);
            ds.setUnderlineText(false);
        }
    }
}
