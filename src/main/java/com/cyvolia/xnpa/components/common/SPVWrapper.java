/*
 * Wraps a picker view in a confirm/cancel dialog that lets the user choose one string from a list
 * and writes the choice into a bound TextView. The constructor builds the dialog once, and
 * setDataList, setShowView and setAfterRun configure it. show() preselects the entry that matches
 * the TextView's current text. On confirm, the picked value is copied to the TextView first and
 * the after-run callback runs second.
 */
package com.cyvolia.xnpa.components.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

import java.util.List;

/**
 * SimplePickerView的包装
 */
public class SPVWrapper
{
    private MyDialog myDialog;
    private SimplePickerView mSpv;
    private List<String> mDataList;
    private TextView mTextView;
    private Runnable mAfterRun;
    
    public SPVWrapper(Context context)
    {
        super();
        if(myDialog == null)
        {
            // The inflated root of the layout is cast directly, so that root must be a
            // SimplePickerView.
            mSpv = (SimplePickerView)LayoutInflater.from(context)
                    .inflate(R.layout.spv_wrapper_layout, null);
            MyDialog.Builder builder = new MyDialog.Builder(context);
            builder.setTitle(R.string.common_tip).setContentView(mSpv)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Without a bound TextView the selection is written nowhere, but mAfterRun
                    // still runs.
                    if(mTextView != null)
                    {
                        String selectedValue = mSpv.getValue();
                        mTextView.setText(selectedValue);
                    }
                    if(mAfterRun != null)
                    {
                        mAfterRun.run();
                    }
                } 
            }).setNegativeButton(R.string.common_cancel, null);
            
            myDialog = builder.create();
            // Back or a touch outside dismisses the dialog without updating the TextView or
            // running mAfterRun.
            myDialog.setCancelable(true);
            myDialog.setCanceledOnTouchOutside(true);
        }
    }
    
    /**
     * Keeps the list for show()'s lookup and also passes it to the picker.
     */
    public void setDataList(List<String> dataList)
    {
        mDataList = dataList;
        if(mSpv != null)
        {
            mSpv.setData(mDataList);
        }
    }
    
    /**
     * 设置需要更新内容的视图
     * 
     * @param textView
     */
    public void setShowView(TextView textView)
    {
        mTextView = textView;
    }
    
    /**
     * 点击确定后的回调
     * 
     * @param afterRun 执行完点击确定会执行的方法
     */
    public void setAfterRun(Runnable afterRun)
    {
        mAfterRun = afterRun;
    }
    
    /**
     * 设置选择器的标题
     * 
     * @param title
     */
    public void setTitle(String title)
    {
        if(myDialog != null)
        {
            myDialog.setTitle(title);
        }
    }
    
    public void show()
    {
        // Does nothing while the dialog is already showing, so a second call neither reopens it
        // nor resets the selection.
        if(myDialog != null && !myDialog.isShowing())
        {
            myDialog.show();
            // Without a bound TextView the picker keeps whatever position it had.
            if(mTextView == null)
            {
                return;
            }
            String textViewContent = mTextView.getText().toString();
            // Falls back to the first entry when the text is empty or not in the list; e.g. with
            // data A, B, C, text "B" selects index 1 and text "D" selects index 0.
            int selectIndex = 0;
            if(mDataList != null && !TextUtils.isEmpty(textViewContent))
            {
                for(int i = 0; i < mDataList.size(); i++)
                {
                    String curData = mDataList.get(i);
                    if(textViewContent.equals(curData))
                    {
                        selectIndex = i;
                        break;
                    }
                }
            }
            if(mSpv != null)
            {
                mSpv.setPosition(selectIndex);
            }
        }
    }
}
