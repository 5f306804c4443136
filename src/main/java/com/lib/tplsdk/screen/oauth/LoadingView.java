package com.lib.tplsdk.screen.oauth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.tplsdk.utils.AnimationUtils;
import com.lib.tplsdk.utils.GameConstant;
import com.lib.tplsdk.utils.GameUtils;

/**
 * Loading View để hiển thị khi đang xử lý
 * Chức năng:
 * - Hiển thị loading spinner và text
 * - Hỗ trợ animation xoay
 * - Singleton pattern để tái sử dụng
 * - Có thể ẩn/hiện dễ dàng
 */
public class LoadingView extends Dialog {
    private ImageView loadingIcon;
    private TextView loadingText;
    private Animation rotationAnimation;
    private static LoadingView instance;
    private Context mContext;

    /**
     * The window setup must run before createViews(), because requestWindowFeature has to come
     * before setContentView.
     */
    private LoadingView(Context context) {
        super(context);
        mContext = context;
        setupDialog();
        createViews();
    }

    /**
     * The dialog is created on the first call and again whenever the context changes, so it is
     * never bound to an earlier Activity's window.
     */
    public static LoadingView getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new LoadingView(context);
        }
        return instance;
    }

    public static LoadingView getInstance(Context context, Dialog parentDialog) {
        if (instance == null || instance.mContext != context) {
            instance = new LoadingView(context);
        }
        return instance;
    }

    private void setupDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void createViews() {
        // Tạo layout chính
        LinearLayout mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(
                GameUtils.convertDpToPixel(20, mContext),
                GameUtils.convertDpToPixel(20, mContext),
                GameUtils.convertDpToPixel(20, mContext),
                GameUtils.convertDpToPixel(20, mContext)
        );
        mainLayout.setBackgroundDrawable(GameUtils.createLoadingBackground(mContext));

        // Tạo loading icon
        loadingIcon = AnimationUtils.createLoadingIcon(mContext);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                GameUtils.convertDpToPixel(32, mContext),
                GameUtils.convertDpToPixel(32, mContext)
        );
        iconParams.setMargins(0, 0, 0, GameUtils.convertDpToPixel(12, mContext));
        iconParams.gravity = Gravity.CENTER;
        loadingIcon.setLayoutParams(iconParams);

        // Tạo loading text
        loadingText = new TextView(mContext);
        loadingText.setText("Đang tải...");
        loadingText.setTextColor(GameConstant.COLOR_TEXT_PRIMARY);
        loadingText.setTextSize(10);
        loadingText.setGravity(Gravity.CENTER);
        
        // Thêm views vào layout
        mainLayout.addView(loadingIcon);
        mainLayout.addView(loadingText);
        
        setContentView(mainLayout);
        
        // Thiết lập kích thước dialog
        // setLayout goes after setContentView so the 100dp square applies to the inflated window.
        getWindow().setLayout(
                GameUtils.convertDpToPixel(100, mContext),
                GameUtils.convertDpToPixel(100, mContext)
        );
        
        // Tạo animation
        rotationAnimation = AnimationUtils.createRotationAnimation();
    }

    /**
     * Hiển thị loading view với animation
     */
    @Override
    public void show() {
        // The rotation starts after super.show() so the icon is attached when the animation
        // begins.
        super.show();
        if (loadingIcon != null && rotationAnimation != null) {
            loadingIcon.startAnimation(rotationAnimation);
        }
    }

    /**
     * Ẩn loading view
     */
    @Override
    public void dismiss() {
        // The animation is cleared before dismissing so the shared icon does not keep rotating
        // while hidden. show() restarts it.
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
        super.dismiss();
    }

    /**
     * Thay đổi text loading
     * @param text Text mới để hiển thị
     */
    public void setLoadingText(String text) {
        if (loadingText != null) {
            loadingText.setText(text);
        }
    }

    /**
     * Ẩn loading view nếu đang hiển thị
     */
    public void hideLoading() {
        // Dismisses only when showing, so it is a no-op if the loading view is already hidden.
        if (isShowing()) {
            dismiss();
        }
    }
}
