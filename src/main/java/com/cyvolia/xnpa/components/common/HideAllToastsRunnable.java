/*
 * Hides every toast that MyToast currently records as shown, then empties that shared record so
 * their pending removal timers do nothing.
 */
package com.cyvolia.xnpa.components.common;

/**
 * 隐藏所有已显示的提示,并清空记录.
 */
final class HideAllToastsRunnable implements Runnable
{
    @Override
    public void run()
    {
        if(MyToast.HISTORY_ITEMS.size() > 0)
        {
            for(int i = 0; i < MyToast.HISTORY_ITEMS.size(); i++)
            {
                MyToast.HISTORY_ITEMS.get(i).hide();
            }
            MyToast.HISTORY_ITEMS.clear();
        }
    }
}
