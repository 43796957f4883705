/*
 * A dialog wrapper that can be built, changed and shown from any thread, with the real Android
 * Dialog always created and touched on the context's main looper. Builder collects title, message,
 * buttons, items or a custom content view. create() builds the Dialog at once when called on the
 * thread taken as the main thread; otherwise it posts the build to the main looper. Every later
 * MyDialog call either acts directly or posts the same action to that looper, chosen by the flag
 * fixed in create(). Posts from one thread to one looper run in order, so a build posted by
 * create() runs before a show() posted after it.
 */
package com.cyvolia.xnpa.components.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.method.ArrowKeyMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.supports.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * 这个Dialog可在非UI主线程中创建、设置和显示<br/>
 * 所以，在使用这个Dialog的过程中，不必担心会因为“Can't create handler inside thread that has not called Looper.prepare()”这种错误发生
 */
public class MyDialog {

    /**
     * Holds the settings only; nothing is inflated until create() calls createRealDialog, so
     * setter order does not matter, and a later call to the same setter replaces the earlier
     * value.
     */
    public static class Builder{

        /**
         * -1 marks "no layout resource given"; any other value is inflated as the content when no
         * items and no View were set.
         */
        private int mContentViewID = -1;
        private View mContentView;
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveButtonText;
        private DialogInterface.OnClickListener mPositiveButtonClickListener;
        private String mNegativeButtonText;
        private DialogInterface.OnClickListener mNegativeButtonClickListener;
        /**
         * A non-empty list makes the dialog a list of clickable rows and takes precedence over the
         * content view, the layout id and the message.
         */
        private List<String> mItemList;
        private DialogInterface.OnClickListener mItemClickListener;

        /**
         * The context is used for string lookups, inflation and finding the main looper, and is
         * passed on to every MyDialog built from this Builder.
         */
        public Builder(Context context){
            this.mContext = context;
        }

        /**
         * If the resource lookup throws, the stack trace is printed and the earlier title,
         * possibly null, is kept, so the dialog then shows no title.
         */
        public Builder setTitle(int id){
            try {
                this.mTitle = mContext.getResources().getString(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setTitle(String title){
            this.mTitle = title;
            return this;
        }

        /**
         * A failed lookup prints the stack trace and keeps the earlier message.
         */
        public Builder setMessage(int id){
            try {
                this.mMessage = mContext.getResources().getString(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setMessage(String message){
            this.mMessage = message;
            return this;
        }

        /**
         * Used only when neither items nor a View are set; the id is inflated inside
         * createRealDialog, on the main looper.
         */
        public Builder setContentView(int viewID){
            mContentViewID = viewID;
            return this;
        }

        /**
         * The View is added to the content area with MATCH_PARENT in both directions and replaces
         * whatever the layout put there.
         */
        public Builder setContentView(View view){
            mContentView = view;
            return this;
        }

        public Builder setItems(List<String> items, DialogInterface.OnClickListener clickListener){
            this.mItemList = items;
            this.mItemClickListener = clickListener;
            return this;
        }

        /**
         * Arrays.asList wraps the array without copying, so changes to the array's elements before
         * create() show up in the rows.
         */
        public Builder setItems(String[] items, DialogInterface.OnClickListener clickListener){
            this.mItemList = Arrays.asList(items);
            this.mItemClickListener = clickListener;
            return this;
        }

        /**
         * The text and the listener are set together inside the try, so if the lookup fails
         * neither changes and, with no earlier text, the positive button is hidden.
         */
        public Builder setPositiveButton(int id, DialogInterface.OnClickListener clickListener){
            try {
                this.mPositiveButtonText = mContext.getResources().getString(id);
                this.mPositiveButtonClickListener = clickListener;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Null or empty text hides the button; a null listener still leaves a visible button that
         * only dismisses the dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener clickListener){
            this.mPositiveButtonText = text;
            this.mPositiveButtonClickListener = clickListener;
            return this;
        }

        public Builder setNegativeButton(int id, DialogInterface.OnClickListener clickListener){
            try {
                this.mNegativeButtonText = mContext.getResources().getString(id);
                this.mNegativeButtonClickListener = clickListener;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener clickListener){
            this.mNegativeButtonText = text;
            this.mNegativeButtonClickListener = clickListener;
            return this;
        }

        /**
         * Returns a MyDialog whose mIsInMainThread flag decides, for its whole life, whether later
         * calls act directly or post to the main looper.
         */
        public MyDialog create(){
            // The thread whose id is 1 is taken as the main thread; any other thread takes the
            // posting path.
            final boolean isMainThread = Thread.currentThread().getId() == 1;
            if (isMainThread) {
                MyDialog myDialog = new MyDialog(mContext);
                myDialog.mIsInMainThread = true;
                myDialog.mMainThreadDialog = createRealDialog(myDialog);
                return myDialog;
            } else {
                final MyDialog myDialog = new MyDialog(mContext);
                myDialog.mIsInMainThread = false;
                // From another thread, the Dialog and its views are built later on the main
                // looper, so until that Runnable runs mMainThreadDialog, mFrameView and mTitleView
                // stay null.
                Handler handler = new Handler(mContext.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        myDialog.mMainThreadDialog = createRealDialog(myDialog);
                    }
                });
                // Returned before the Dialog exists; isShowing() and getContentView() read the
                // fields directly and give false or null until the posted build has run.
                return myDialog;
            }
        }


        /**
         * Inflates the shared frame layout, fills title, buttons and content from the Builder
         * fields, and stores the frame and title views in the given MyDialog so its later methods
         * can reach them.
         */
        private Dialog createRealDialog(MyDialog myDialog) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
            // Touching outside does not cancel by default; MyDialog.setCanceledOnTouchOutside can
            // change this after creation.
            dialog.setCanceledOnTouchOutside(false);
            View view = inflater.inflate(R.layout.my_dialog_layout, null);
            // Kept so that getContentView, appendMessage and clearMessage can look up child views
            // of this frame later.
            myDialog.mFrameView = view;
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout dialogTitleZone = (LinearLayout) view.findViewById(R.id.my_dialog_title_zone);
            TextView titleTV = (TextView) view.findViewById(R.id.my_dialog_title);
            myDialog.mTitleView = titleTV;
            // 是否设置了标题
            boolean isTitleSet = (mTitle != null && !"".equals(mTitle));
            // 根据是否设置标题来决定标题条的背景样式
            dialogTitleZone.setBackgroundResource(isTitleSet ? R.drawable.my_dialog_title_bg_avaliable : R.drawable.my_dialog_title_bg_none);
            if (isTitleSet) {
                titleTV.setText(mTitle);
            } else {
                titleTV.setVisibility(View.GONE);
            }

            Button positiveButton = (Button) view.findViewById(R.id.my_dialog_positive_btn);
            // 是否设置了Positive按钮的文本
            boolean isPositiveTextSet = (mPositiveButtonText != null && ! "".equals(mPositiveButtonText));
            if (isPositiveTextSet) {
                positiveButton.setText(mPositiveButtonText);
                // On click the listener runs first with the underlying Dialog, not the MyDialog,
                // and then the dialog is dismissed if still showing, so a listener that dismisses
                // it itself causes no second dismiss.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          if (mPositiveButtonClickListener != null) {
                                                              mPositiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                                          }
                                                          if (dialog.isShowing()) {
                                                              dialog.dismiss();
                                                          }
                                                      }
                                                  });
            } else {
                // Null or empty text counts as not set, so no button is shown for it.
                positiveButton.setVisibility(View.GONE);
            }

            Button negativeButton = (Button) view.findViewById(R.id.my_dialog_negative_btn);
            // 是否设置了Negative按钮的文本
            boolean isNegativeTextSet = (mNegativeButtonText != null && ! "".equals(mNegativeButtonText));
            if (isNegativeTextSet) {
                negativeButton.setText(mNegativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          if (mNegativeButtonClickListener != null) {
                                                              mNegativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                                          }
                                                          if (dialog.isShowing()) {
                                                              dialog.dismiss();
                                                          }
                                                      }
                                                  });
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            // 调整两个按钮之间的分隔条的显示
            View buttonHSeparator = view.findViewById(R.id.my_dialog_h_separator);
            View buttonVSeparator = view.findViewById(R.id.my_dialog_v_separator);
            // The vertical bar sits between the two buttons and the horizontal one above the
            // button row: with one button only the vertical bar goes, with two both stay, with
            // none both go.
            if (isPositiveTextSet && !isNegativeTextSet) {
                buttonVSeparator.setVisibility(View.GONE);
            } else if (!isPositiveTextSet && isNegativeTextSet) {
                buttonVSeparator.setVisibility(View.GONE);
            } else if (isPositiveTextSet && isNegativeTextSet) {

            } else {
                buttonHSeparator.setVisibility(View.GONE);
                buttonVSeparator.setVisibility(View.GONE);
            }

            // Only one kind of content is used, in this order: items, then a View, then a layout
            // id, then the message.
            if (mItemList != null && mItemList.size() > 0 ){

                LinearLayout dialogContentZone = (LinearLayout) view.findViewById(R.id.my_dialog_content_zone);
                dialogContentZone.removeAllViews();

                for (int i = 0; i< mItemList.size(); i++) {
                    String itemText = mItemList.get(i);

                    TextView itemTV = new TextView(dialogContentZone.getContext());
                    itemTV.setGravity(Gravity.CENTER);
                    // Each row gets 10 dp above and below, turned into pixels for this context by
                    // Utils.dip2px.
                    int paddingTopBottom = Utils.dip2px(mContext, 10);
                    itemTV.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
                    itemTV.setBackgroundColor(Color.TRANSPARENT);
                    itemTV.setTextColor(mContext.getResources().getColorStateList(R.color.default_clickable_text_color));
                    itemTV.setTextSize(16);
                    itemTV.setText(itemText);

                    // The loop index is copied into a final local so each row's listener reports
                    // its own position: clicking the third row passes 2 as the "which" argument.
                    final int index = i;
                    itemTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mItemClickListener != null) {
                                mItemClickListener.onClick(dialog, index);
                            }
                            if(dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    });

                    dialogContentZone.addView(itemTV, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                }

            }else if (mContentView != null) {
                // The layout's existing children in the content area are removed so that only the
                // supplied View remains.
                LinearLayout dialogContentZone = (LinearLayout) view.findViewById(R.id.my_dialog_content_zone);
                dialogContentZone.removeAllViews();
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                dialogContentZone.addView(mContentView, llp);
            } else if (mContentViewID != -1){
                // Inflated with no parent, so the layout's own root size settings are not applied;
                // the MATCH_PARENT params below decide its size instead.
                View contentView = LayoutInflater.from(mContext).inflate(mContentViewID, null);
                LinearLayout dialogContentZone = (LinearLayout) view.findViewById(R.id.my_dialog_content_zone);
                dialogContentZone.removeAllViews();
                dialogContentZone.addView(contentView,
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (mMessage == null && "".equals(mMessage) ){
                LinearLayout dialogContentZone = (LinearLayout) view.findViewById(R.id.my_dialog_content_zone);
                dialogContentZone.removeAllViews();
            } else {
                // The message goes into the layout's message view; ArrowKeyMovementMethod lets
                // that view take arrow-key cursor movement and scrolling for long text.
                TextView messageTV = (TextView) view.findViewById(R.id.my_dialog_content);
                messageTV.setMovementMethod(ArrowKeyMovementMethod.getInstance());
                messageTV.setText(mMessage);
            }

            return dialog;
        }
    }


    /**
     * Used to find the main looper for posted work and, when it is an Activity, to skip show and
     * dismiss while it is finishing.
     */
    private Context mContext;

    /**
     * The inflated frame set by createRealDialog; null until the build has run.
     */
    private View mFrameView;

    /**
     * The real Dialog; it is read and changed only inside the direct branch or in posted
     * Runnables, apart from isShowing().
     */
    private Dialog mMainThreadDialog;

    /**
     * Set once by Builder.create and never changed, so a dialog created off the main thread keeps
     * posting even when later called from the main thread.
     */
    private boolean mIsInMainThread = false;

    /**
     * Reference to the title TextView kept for setTitle; if no title was set at build time the
     * view is GONE, so later text stays hidden.
     */
    private TextView mTitleView;

    /**
     * Private so instances come only from Builder.create, which sets the flag and the Dialog.
     */
    private MyDialog(Context context){
        this.mContext = context;
    }

    /**
     * Looks the content area up in the frame on each call; returns null if the frame is not built
     * yet, which happens right after a create() made off the main thread.
     */
    public LinearLayout getContentView(){
        if (mFrameView == null) {
            return null;
        }

        LinearLayout dialogContentZone = (LinearLayout) mFrameView.findViewById(R.id.my_dialog_content_zone);
        return dialogContentZone;
    }

    /**
     * A failed lookup prints the stack trace and leaves the title unchanged.
     */
    public void setTitle(int id){
        try {
            setTitle(mContext.getResources().getString(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the text; the title view's visibility and the title bar background chosen at
     * build time stay as they were.
     */
    public void setTitle(final String title){
        if (mIsInMainThread) {
            if (mTitleView != null) {
                mTitleView.setText(title);
            }
        }else{
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mTitleView != null) {
                        mTitleView.setText(title);
                    }
                }
            });
        }
    }

    /**
     * Same pattern as the other setters below: act at once on the main thread path, otherwise
     * post; either way nothing happens if the Dialog has not been built yet when the code runs.
     */
    public void setOnCancelListener(final DialogInterface.OnCancelListener listener){
        if (mIsInMainThread) {
            if (mMainThreadDialog != null) {
                mMainThreadDialog.setOnCancelListener(listener);
            }
        }else{
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMainThreadDialog != null) {
                        mMainThreadDialog.setOnCancelListener(listener);
                    }
                }
            });
        }
    }

    /**
     * The listener is attached to the underlying Dialog, so it also fires after the button and
     * item clicks that dismiss it.
     */
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener){
        if (mIsInMainThread) {
            if (mMainThreadDialog != null) {
                mMainThreadDialog.setOnDismissListener(listener);
            }
        }else{
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMainThreadDialog != null) {
                        mMainThreadDialog.setOnDismissListener(listener);
                    }
                }
            });
        }
    }

    /**
     * Because posts run in order, calling this before show() from the same background thread
     * attaches the listener before the dialog appears.
     */
    public void setOnShowListener(final DialogInterface.OnShowListener onShowListener){
        if (mIsInMainThread) {
            if (mMainThreadDialog != null) {
                mMainThreadDialog.setOnShowListener(onShowListener);
            }
        }else{
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMainThreadDialog != null) {
                        mMainThreadDialog.setOnShowListener(onShowListener);
                    }
                }
            });
        }
    }

    /**
     * Replaces any key listener already on the underlying Dialog.
     */
    public void setOnKeyListener(final DialogInterface.OnKeyListener onKeyListener){
        if (mIsInMainThread) {
            if (mMainThreadDialog != null) {
                mMainThreadDialog.setOnKeyListener(onKeyListener);
            }
        }else{
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMainThreadDialog != null) {
                        mMainThreadDialog.setOnKeyListener(onKeyListener);
                    }
                }
            });
        }
    }

    /**
     * Overrides the false set by createRealDialog.
     */
    public void setCanceledOnTouchOutside(final boolean cancel){
        if (mIsInMainThread) {
            if (mMainThreadDialog != null) {
                mMainThreadDialog.setCanceledOnTouchOutside(cancel);
            }
        }else{
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMainThreadDialog != null) {
                        mMainThreadDialog.setCanceledOnTouchOutside(cancel);
                    }
                }
            });
        }
    }

    /**
     * Passed straight to the underlying Dialog's setCancelable.
     */
    public void setCancelable(final boolean flag){
        if (mIsInMainThread) {
            if (mMainThreadDialog != null) {
                mMainThreadDialog.setCancelable(flag);
            }
        }else{
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMainThreadDialog != null) {
                        mMainThreadDialog.setCancelable(flag);
                    }
                }
            });
        }
    }

    /**
     * Reads the Dialog without posting; false both when hidden and when the posted build has not
     * yet run.
     */
    public boolean isShowing(){
        return ( mMainThreadDialog != null && mMainThreadDialog.isShowing());
    }

    /**
     * When the context is an Activity the dialog is shown only if the Activity is not finishing;
     * any other context shows it without that check, and a Dialog not yet built is skipped
     * silently.
     */
    public void show(){
        if (mIsInMainThread) {
            if (mMainThreadDialog == null) {
                return;
            }
            Activity activity = null;
            if (this.mContext != null && mContext instanceof Activity) {
                activity = (Activity) mContext;
            }
            if (activity != null) {
                if(!activity.isFinishing()){
                    mMainThreadDialog.show();
                }
            }else{
                mMainThreadDialog.show();
            }
        }else{
            // The check and show run on the main looper after any build posted earlier from this
            // thread.
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMainThreadDialog == null) {
                        return;
                    }
                    Activity activity = null;
                    if (mContext != null && mContext instanceof Activity) {
                        activity = (Activity) mContext;
                    }
                    if (activity != null) {
                        if(!activity.isFinishing()){
                            mMainThreadDialog.show();
                        }
                    }else{
                        mMainThreadDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Mirrors show(): a finishing Activity context skips the dismiss, and a missing Dialog does
     * nothing.
     */
    public void dismiss(){
        if (mIsInMainThread) {
            if (mMainThreadDialog != null) {
                Activity activity = null;
                if (this.mContext != null && mContext instanceof Activity) {
                    activity = (Activity) mContext;
                }
                if (activity != null) {
                    if(!activity.isFinishing()){
                        mMainThreadDialog.dismiss();
                    }
                }else{
                    mMainThreadDialog.dismiss();
                }
            }
        }else {
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMainThreadDialog != null) {
                        Activity activity = null;
                        if (mContext != null && mContext instanceof Activity) {
                            activity = (Activity) mContext;
                        }
                        if (activity != null) {
                            if(!activity.isFinishing()){
                                mMainThreadDialog.dismiss();
                            }
                        }else{
                            mMainThreadDialog.dismiss();
                        }
                    }
                }
            });
        }
    }


    /**
     * The passed context, not the dialog's own, resolves the string; a failed lookup prints the
     * stack trace and appends nothing.
     */
    public void appendMessage(Context context, int resId) {
        try {
            String text = context.getResources().getString(resId);
            this.appendMessage(context, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends to the layout's message view, keeping earlier text; the context argument is not used
     * here.
     */
    public void appendMessage(final Context context, final String message) {
        if (mIsInMainThread){
            if (mFrameView != null) {
                TextView messageView = (TextView) mFrameView.findViewById(R.id.my_dialog_content);
                messageView.append(message);
            }
        }else {
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mFrameView != null) {
                        TextView messageView = (TextView) mFrameView.findViewById(R.id.my_dialog_content);
                        messageView.append(message);
                    }
                }
            });
        }
    }

    /**
     * Empties the layout's message view in place; the title and buttons are left as they are.
     */
    public void clearMessage(){
        if (mIsInMainThread){
            if (mFrameView != null) {
                TextView messageView = (TextView) mFrameView.findViewById(R.id.my_dialog_content);
                messageView.setText("");
            }
        }else {
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mFrameView != null) {
                        TextView messageView = (TextView) mFrameView.findViewById(R.id.my_dialog_content);
                        messageView.setText("");
                    }
                }
            });
        }
    }

    /**
     * Resolves the id with the given context and falls through to the String form; a failed lookup
     * shows nothing.
     */
    public static void quickShow(Context mContext, int id) {
        try {
            String message = mContext.getResources().getString(id);
            quickShow(mContext, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-button dialog with the common tip title and confirm text; the null listener
     * means the button only dismisses it.
     */
    public static void quickShow(Context mContext, String message) {
        MyDialog.Builder builder = new MyDialog.Builder(mContext);
        builder.setTitle(R.string.common_tip)
                .setMessage(message)
                .setPositiveButton(R.string.common_confirm, null);
        MyDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Like the single-argument form but passes the listener on to the confirm button.
     */
    public static void quickShow(Context mContext, int id, DialogInterface.OnClickListener listener) {
        try {
            String message = mContext.getResources().getString(id);
            quickShow(mContext, message, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create and show run back to back on the calling thread, so off the main thread both are
     * posted and run in that order.
     */
    public static void quickShow(Context mContext, String message, DialogInterface.OnClickListener listener) {
        MyDialog.Builder builder = new MyDialog.Builder(mContext);
        builder.setTitle(R.string.common_tip)
                .setMessage(message)
                .setPositiveButton(R.string.common_confirm, listener);
        MyDialog dlg = builder.create();
        dlg.show();
    }

}
