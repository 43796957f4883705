package com.cyvolia.xnpa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

/**
 * Plain loading dialog in the MyLoading style (same layout, style and spin animation), shown and
 * dismissed by its owner on the main thread.
 */
public class Loading extends Dialog {

    private ImageView mLoadingImg;

    public Loading(Context context) {
        super(context, R.style.MyLoading);
        View loadingView = LayoutInflater.from(context).inflate(R.layout.my_loading_layout, null);
        setContentView(loadingView);

        TextView loadingTip = (TextView) loadingView.findViewById(R.id.my_loading_tip);
        loadingTip.setVisibility(View.VISIBLE);
        // Set from a string resource, so the tip follows the phone's language.
        loadingTip.setText(R.string.loading_tip);
        // Kept so that show() can start the spin on it each time.
        mLoadingImg = (ImageView) loadingView.findViewById(R.id.my_loading_icon);
    }

    @Override
    public void show() {
        super.show();
        // Restarted on every show, because dismissing the window stops the animation.
        mLoadingImg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.my_loading_anim));
    }
}
