package com.lib.tplsdk.screen.oauth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.tplsdk.R;
import com.lib.tplsdk.inteface.IGameListener;
import com.lib.tplsdk.models.LinkAccountMode;
import com.lib.tplsdk.utils.GameConstant;
import com.lib.tplsdk.utils.GameSDK;
import com.lib.tplsdk.utils.GameUtils;

import java.util.Objects;

/**
 * Dialog chào mừng sau khi đăng nhập thành công
 * Chức năng:
 * - Hiển thị thông báo chào mừng người dùng và nút liên kết tài khoản cho guest account
 * - Tự động đóng sau 2 giây
 * - Hiệu ứng trượt lên khi đóng
 */
public class DialogWelcome extends Dialog {
    /**
     * Log tag shared by every log line in this dialog.
     */
    private final String TAG = "DialogWelcome";


    private final Context mContext;
    private final String username;
    private FrameLayout wrapper;
    private RelativeLayout mainContainer;
    private Handler dismissHandler;
    private Runnable dismissRunnable;
    private Button linkAccountButton;

    /**
     * Builds the whole view tree and prepares the auto-dismiss timer, but schedules nothing; the
     * 2-second countdown starts only in show().
     */
    public DialogWelcome(Context context, String username) {
        super(context);
        mContext = context;
        this.username = username;

        // Bỏ thanh tiêu đề và dùng nền trong suốt
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, which happens later in
        // createDialog(), or Android throws. requireNonNull throws at once if the dialog has no
        // window.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Thiết lập vị trí dialog ở trên cùng màn hình
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // With TOP gravity, y is an offset from the top edge, so the card sits 40dp below the top
        // of the screen.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = GameUtils.convertDpToPixel(40, context);
        getWindow().setAttributes(params);

        createDialog();
        setupAutoDismiss();
    }

    /**
     * Builds wrapper, then the card, then the logo, button and text, and finally sizes the window.
     * Width example: 1080px screen at density 3 gives min(1800, 972) = 972px.
     */
    private void createDialog() {
        // A zero or negative sizeWidth falls back to the real display width.
        int width = GameConstant.sizeWidth > 0 ? GameConstant.sizeWidth : mContext.getResources().getDisplayMetrics().widthPixels;
        int height = GameUtils.convertDpToPixel(60, mContext);
        int dialogWidth = Math.min(GameUtils.convertDpToPixel(600, mContext), (int)(width * 0.9f));
        // Slide animations run on wrapper rather than on the window, so it must exist before
        // show() and dismissWithAnimation() use it.
        wrapper = new FrameLayout(mContext);
        wrapper.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, height));

        // Tạo container chính với nền bo tròn
        mainContainer = new RelativeLayout(mContext);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mainContainer.setLayoutParams(containerParams);
        int padding = GameUtils.convertDpToPixel(12, mContext);
        mainContainer.setPadding(padding, 0, padding, 0);

        // Tạo background bo tròn
        GradientDrawable background = createWelcomeBackground();
        mainContainer.setBackground(background);


        // Tạo logo
        ImageView logoView = createLogo();
        mainContainer.addView(logoView);

        // Kiểm tra xem có phải guest account không
        if (GameSDK.isGuest() && GameSDK.showLinkAccountButton) {
            // Tạo nút liên kết tài khoản
            linkAccountButton = createLinkAccountButton();
            // The button must have its id and be added before the text container. The container's
            // START_OF rule points at that id to stay between the logo and the button.
            mainContainer.addView(linkAccountButton);

            // Tạo container cho text (xen giữa logo và button)
            LinearLayout textContainer = createTextContainer(logoView.getId(), linkAccountButton.getId());
            mainContainer.addView(textContainer);
        } else {
            // Tạo container cho text (full width vì không có button)
            LinearLayout textContainer = createTextContainerFullWidth(logoView.getId());
            mainContainer.addView(textContainer);
        }

        wrapper.addView(mainContainer);

        // The window width is set again below because the wrapper's layout params alone do not
        // size the dialog window.
        setContentView(wrapper);
        setCanceledOnTouchOutside(false);
        // Together with the empty onBackPressed, this leaves only the timer or the link button to
        // close the dialog.
        setCancelable(false);

        // Thiết lập kích thước cửa sổ dialog
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = dialogWidth;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowParams);
        }

        // Thiết lập click listener cho nút
        setupButtonListener();
    }

    private ImageView createLogo() {
        ImageView logoView = new ImageView(mContext);
        logoView.setId(View.generateViewId());
        logoView.setImageResource(R.drawable.ic_logo);
        logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logoView.setContentDescription("Game Logo");

        // Xác định chế độ màn hình hiện tại
        boolean isLandscape = GameConstant.sizeWidth > GameConstant.sizeHeight;

        // Thiết lập kích thước logo responsive
        int logoWidth, logoHeight;

        if (isLandscape) {
            // Chế độ landscape - logo lớn hơn
            logoWidth = GameUtils.convertDpToPixel(140, mContext);
            logoHeight = GameUtils.convertDpToPixel(42, mContext);
        } else {
            // Chế độ portrait - logo nhỏ gọn
            logoWidth = GameUtils.convertDpToPixel(100, mContext);
            logoHeight = GameUtils.convertDpToPixel(36, mContext);
        }

        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                logoWidth,
                logoHeight
        );
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_START); // Sử dụng START thay vì LEFT để tối ưu cho RTL
        logoParams.addRule(RelativeLayout.CENTER_VERTICAL);

        logoView.setLayoutParams(logoParams);

        return logoView;
    }

    /**
     * The text sits between the logo (END_OF) and the button (START_OF), so a long username is
     * squeezed into that gap rather than covering the button.
     */
    private LinearLayout createTextContainer(int logoId, int buttonId) {
        LinearLayout textContainer = new LinearLayout(mContext);
        textContainer.setId(View.generateViewId());
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.CENTER_VERTICAL);

        // Tạo text chào mừng

        TextView welcomeText = new TextView(mContext);

        // The blank check uses the trimmed name, but the message shows the name untrimmed. A null
        // or blank name gets the plain greeting with no spans.
        if (username != null && !username.trim().isEmpty()) {
            // The span offsets below depend on this exact 10-character prefix. 0 to 9 ends at the
            // colon and 10 skips the space. For "abc" the message has length 13 and the name span
            // is 10 to 13. Changing the prefix means changing both offsets.
            String welcomeMsg = "Xin chào: " + username;
            SpannableString spannableString = new SpannableString(welcomeMsg);

            // Chữ "Xin chào:" màu xám nhạt (0-9)
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#999999")),
                    0,
                    9,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // Chữ username màu chữ chính (từ vị trí 10 đến hết)
            spannableString.setSpan(
                    new ForegroundColorSpan(GameConstant.COLOR_TEXT_PRIMARY),
                    10,
                    welcomeMsg.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            welcomeText.setText(spannableString);

        } else {
            welcomeText.setText("Xin chào!");
            welcomeText.setTextColor(GameConstant.COLOR_TEXT_PRIMARY);
        }
        welcomeText.setTextSize(15); // Kích thước font phù hợp với dialog width
        welcomeText.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        textContainer.addView(welcomeText);

        // 60dp matches the card height, so the text centers vertically within the full card.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                GameUtils.convertDpToPixel(60, mContext)
        );
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        containerParams.addRule(RelativeLayout.END_OF, logoId);   // Đặt sau logo
        containerParams.addRule(RelativeLayout.START_OF, buttonId); // Đặt trước button
        containerParams.leftMargin = GameUtils.convertDpToPixel(12, mContext);
        containerParams.rightMargin = GameUtils.convertDpToPixel(12, mContext);

        textContainer.setLayoutParams(containerParams);

        return textContainer;
    }

    /**
     * Same as createTextContainer, except the text runs to the parent's end because there is no
     * button to stop at.
     */
    private LinearLayout createTextContainerFullWidth(int logoId) {
        LinearLayout textContainer = new LinearLayout(mContext);
        textContainer.setId(View.generateViewId());
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.CENTER_VERTICAL);

        // Tạo text chào mừng
        TextView welcomeText = new TextView(mContext);

        if (username != null && !username.trim().isEmpty()) {
            String welcomeMsg = "Xin chào: " + username;
            SpannableString spannableString = new SpannableString(welcomeMsg);

            // Chữ "Xin chào:" màu xám nhạt (0-9)
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#999999")),
                    0,
                    9,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // Chữ username màu chữ chính (từ vị trí 10 đến hết)
            spannableString.setSpan(
                    new ForegroundColorSpan(GameConstant.COLOR_TEXT_PRIMARY),
                    10,
                    welcomeMsg.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            welcomeText.setText(spannableString);

        } else {
            welcomeText.setText("Xin chào!");
            welcomeText.setTextColor(GameConstant.COLOR_TEXT_PRIMARY);
        }
        welcomeText.setTextSize(15); // Kích thước font phù hợp với dialog width
        welcomeText.setTypeface(GameUtils.getCustomFont(mContext), Typeface.BOLD);
        textContainer.addView(welcomeText);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                GameUtils.convertDpToPixel(60, mContext)
        );
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL); // Căn giữa theo chiều dọc
        containerParams.addRule(RelativeLayout.END_OF, logoId);   // Đặt sau logo
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_END); // Chiếm hết chiều rộng đến cuối
        containerParams.leftMargin = GameUtils.convertDpToPixel(12, mContext);
        containerParams.rightMargin = GameUtils.convertDpToPixel(12, mContext); // Thêm margin phải để không sát lề

        textContainer.setLayoutParams(containerParams);

        return textContainer;
    }

    private Button createLinkAccountButton() {
        Button button = new Button(mContext);
        button.setId(View.generateViewId());
        button.setText(mContext.getString(R.string.link_account_button));
        button.setTextColor(Color.WHITE);

        // Xác định chế độ màn hình hiện tại
        boolean isLandscape = GameConstant.sizeWidth > GameConstant.sizeHeight;

        // Thiết lập font size
        int fontSize;

        // Fixed at 12 whatever the orientation, unlike the width below.
        fontSize = 12;

        button.setTextSize(fontSize);
        button.setTypeface(GameUtils.getCustomFontMedium(mContext), Typeface.NORMAL);
        // Clearing the transformation method turns off the default all-caps on Button text.
        button.setTransformationMethod(null); // Không viết hoa tự động

        // Tạo background cho button
        GradientDrawable buttonBackground = createLinkButtonBackground();
        button.setBackground(buttonBackground);

        // Thiết lập kích thước button responsive
        int buttonWidth, buttonHeight;
        if (isLandscape) {
            // Chế độ landscape - button lớn hơn
            buttonWidth = GameUtils.convertDpToPixel(160, mContext);
            buttonHeight = GameUtils.convertDpToPixel(36, mContext);
        } else {
            // Chế độ portrait - button nhỏ gọn
            buttonWidth = GameUtils.convertDpToPixel(110, mContext);
            buttonHeight = GameUtils.convertDpToPixel(36, mContext);
        }

        // Layout params cho button
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                buttonWidth,
                buttonHeight
        );
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END); // Sử dụng END thay vì RIGHT để tối ưu cho RTL
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);

        button.setLayoutParams(buttonParams);

        // Thêm elevation để tạo hiệu ứng đổ bóng
        button.setElevation(GameUtils.convertDpToPixel(4, mContext));

        return button;
    }

    private GradientDrawable createLinkButtonBackground() {
        GradientDrawable buttonBg = new GradientDrawable();

        // Màu nền nút chính
        buttonBg.setColor(GameConstant.COLOR_BUTTON_PRIMARY);

        // Bo góc
        int buttonRadius = GameUtils.convertDpToPixel(18, mContext);
        buttonBg.setCornerRadius(buttonRadius);


        return buttonBg;
    }

    private void setupButtonListener() {
        if (linkAccountButton != null) {
            // Clicking dismisses first and then starts linking. dismiss() only starts the
            // slide-up, so linkAccount begins while the dialog is still on screen.
            linkAccountButton.setOnClickListener(GameUtils.createSafeClickListener(v -> {
                Log.d(TAG, "Link account button clicked");

                if (isShowing()) {
                    dismiss();
                }
                GameSDK.linkAccount(new IGameListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "Link account success");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "Link account error: " + e.getMessage());
                    }
                }, LinkAccountMode.AUTO_LOGIN);
            }));
        }
    }

    private GradientDrawable createWelcomeBackground() {
        GradientDrawable loginBg = new GradientDrawable();

        // Màu nền trắng
        loginBg.setColor(Color.WHITE);

        // Viền vàng nhạt
        loginBg.setStroke(GameUtils.convertDpToPixel(1, mContext), Color.parseColor("#F9F2D4"));

        // Bo góc
        int loginRadius = GameUtils.convertDpToPixel(10, mContext);
        loginBg.setCornerRadius(loginRadius);

        return loginBg;
    }

    /**
     * The handler uses the main looper so the runnable always touches views on the UI thread,
     * whichever thread built the dialog.
     */
    private void setupAutoDismiss() {
        dismissHandler = new Handler(Looper.getMainLooper());
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismissWithAnimation();
            }
        };
    }

    /**
     * The countdown starts on each show(). A show/dismiss cycle cancels it through dismiss() or
     * onStop().
     */
    @Override
    public void show() {
        super.show();

        // Hiệu ứng trượt xuống từ trên màn hình
        Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_top);
        wrapper.startAnimation(slideDown);

        // Lên lịch tự động đóng sau 2000ms (2 giây)
        if (dismissHandler != null && dismissRunnable != null) {
            dismissHandler.postDelayed(dismissRunnable, 2000);
        }

        Log.d(TAG, "Welcome dialog shown with slide animation");
    }

    /**
     * isShowing() stays true for the whole slide-up, because the real dismiss runs only in
     * onAnimationEnd. A call made during the slide starts a new slide-up on wrapper.
     */
    private void dismissWithAnimation() {
        if (!isShowing()) {
            return;
        }

        // Hiệu ứng trượt lên trên để đóng
        Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_top);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Không cần làm gì
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Không cần làm gì
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Thực sự đóng dialog sau khi hiệu ứng kết thúc
                DialogWelcome.super.dismiss();
                Log.d(TAG, "Welcome dialog dismissed after slide animation");
            }
        });

        wrapper.startAnimation(slideUp);
    }

    /**
     * Every dismiss, including a manual one, first cancels the pending timer and then animates
     * out. The dialog is not removed immediately.
     */
    @Override
    public void dismiss() {
        // Hủy bỏ handler callback nếu được gọi thủ công
        if (dismissHandler != null && dismissRunnable != null) {
            dismissHandler.removeCallbacks(dismissRunnable);
        }

        dismissWithAnimation();
    }

    @Override
    protected void onStop() {
        // Removes the pending callback so the timer does not try to animate a dialog that has
        // already stopped.
        super.onStop();
        // Dọn dẹp handler callback để tránh memory leak
        if (dismissHandler != null && dismissRunnable != null) {
            dismissHandler.removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public void onBackPressed() {
        // Vô hiệu hóa nút quay lại
    }
}
